package cn.jiguang.junion.jgad.entity;

/**
 * An engine's state. The live states rise in order RESET < REQUEST < SUCCESS < RENDER_SUCCESS;
 * ERROR and DESTROY lie below them, so a failed or torn-down engine holds no result to render.
 */
public enum AdState {
    DESTROY(-2),
    ERROR(-1),
    RESET(0),
    REQUEST(1),
    SUCCESS(2),
    RENDER_SUCCESS(3);

    public final int value;

    AdState(int value) {
        this.value = value;
    }
}
