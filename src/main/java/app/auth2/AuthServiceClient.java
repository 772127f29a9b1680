/*
 * Sets up a g_2 subclass for the service whose descriptor is
 * com.google.android.gms.auth.api.internal.IAuthService. The constructor passes the context,
 * looper, settings and callbacks to the superclass along with the constant 16. The overrides
 * return one shared extras bundle, the descriptor, the start action, the constant 12451000, and a
 * proxy built from the binder.
 */
package app.auth2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import k0.l_2;

import l0.g_2;

public final class AuthServiceClient extends g_2
{
    private final Bundle extras;

    public AuthServiceClient(final Context context,
                             final Looper looper,
                             final l0.d_2 settings,
                             final c0.c_2 options,
                             final k0.d_2 connectionCallbacks,
                             final l_2 connectionFailedListener) {
        super(context, looper, 16, settings, connectionCallbacks, connectionFailedListener);
        this.extras = new Bundle();
    }

    @Override
    protected final Bundle F()
    {
        return this.extras;
    }

    @Override
    protected final String J()
    {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String K()
    {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean X()
    {
        return true;
    }

    @Override
    public final boolean r()
    {
        final l0.d_2 settings = this.o0();
        // True only when settings.b() is non-empty and settings.e(c0.b_2.a) is non-empty. An empty
        // b() gives false without calling e().
        return !TextUtils.isEmpty(settings.b()) && !settings.e(c0.b_2.a).isEmpty();
    }

    @Override
    public final int u()
    {
        return 12451000;
    }

    @Override
    protected final IInterface x(final IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        // A binder in the same process may return its local object. That object is reused only if
        // it is already an AuthServiceProxy; otherwise the binder is wrapped in a new proxy.
        final IInterface interface1 = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (interface1 instanceof AuthServiceProxy)
        {
            return (AuthServiceProxy) interface1;
        }
        return new AuthServiceProxy(binder);
    }
}
