package teldetec.microedition.lcdui;

public abstract class antijoy extends Mamun7 {

    protected antijoy(boolean flag) {
        super(flag);
    }
}
