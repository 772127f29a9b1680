/*
 * Wraps an IBinder as the IAuthService interface by passing it and that descriptor to
 * BaseAuthProxy.
 */
package app.auth2;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceProxy extends BaseAuthProxy implements IInterface
{
    AuthServiceProxy(final IBinder binder)
    {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
