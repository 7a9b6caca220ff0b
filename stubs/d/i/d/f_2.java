// Stand-in for the Tencent QQ SDK (obfuscated package d.i.d): the UI error.
package d.i.d;

public class f_2 {
    public int a;
    public String b;
    public String c;

    public f_2(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
