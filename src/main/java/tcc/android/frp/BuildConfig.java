package tcc.android.frp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
