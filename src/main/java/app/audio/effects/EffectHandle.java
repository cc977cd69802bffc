/*
 * Pairs an effect handle, where 0 stands for none installed, with that effect's parameter object.
 */
package app.audio.effects;

public class EffectHandle<T> {
    public EffectHandle() {
    }

    public EffectHandle(T value) {
        this.value = value;
    }

    /**
     * 效果器句柄
     */
    public int handle = 0;
    /**
     * 效果器参数对象
     */
    public T value;
}
