/*
 * Outcome states, each with a display symbol from getText; MODES lists all five constants in
 * declaration order.
 */
package hiro.yoshioka.util;

/**
 * 状態を示す列挙型.
 * 
 */
public enum StatusEnum {
    SUCCESS("○"), // 正常
    FAILURE("☠"), // 異常
    ERROR("×"), // 例外
    IGNORE("-"),// 指定外
    NONE("");

    public static final StatusEnum[] MODES = { SUCCESS, FAILURE, ERROR, IGNORE, NONE };

    private String text;

    StatusEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

}
