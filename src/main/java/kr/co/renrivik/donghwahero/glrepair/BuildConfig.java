package kr.co.renrivik.donghwahero.glrepair;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
