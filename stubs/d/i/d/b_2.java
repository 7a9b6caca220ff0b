// Stand-in for the Tencent QQ SDK (obfuscated package d.i.d): the UI listener.
package d.i.d;

public abstract class b_2 {
    public abstract void c(Object response);

    public abstract void b(f_2 error);

    public abstract void a();
}
