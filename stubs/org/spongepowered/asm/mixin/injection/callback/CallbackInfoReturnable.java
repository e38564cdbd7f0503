// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection.callback;

/** A CallbackInfo that carries the target's return value; setting one cancels the call. */
public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(R returnValue) {
        cancel();
        this.returnValue = returnValue;
    }

    public float getReturnValueF() {
        // A null value throws here, where Mixin returns 0.
        return ((Number) returnValue).floatValue();
    }

    public double getReturnValueD() {
        return ((Number) returnValue).doubleValue();
    }
}
