package jp.co.gardario.trpeso;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
