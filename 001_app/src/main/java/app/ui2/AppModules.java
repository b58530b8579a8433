package app.ui2;

public abstract class AppModules {

    public static final p4.f_2 modulesA = new p4.f_2(new n0.m_2(25));

    public static final p4.f_2 modulesB = new p4.f_2(new n0.m_2(26));

    public static final p4.f_2 modulesC = new p4.f_2(new n0.m_2(27));

    public static p5.t_2 getModules() {
        // Only modulesB is exposed here. Its value is cast to p5.t_2, so that holder must produce
        // that type.
        return (p5.t_2) modulesB.getValue();
    }
}
