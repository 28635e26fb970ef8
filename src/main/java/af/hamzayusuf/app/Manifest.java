package af.hamzayusuf.app;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="af.hamzayusuf.app.permission.C2D_MESSAGE";
    }
}
