package app.base;

/** Base of the app's application class. */
public abstract class BaseApplication extends android.app.Application {
}
