package core;

public final class PayConstants {

    public static final int PAY_FLAG = 1;

    private PayConstants() {
    }
}
