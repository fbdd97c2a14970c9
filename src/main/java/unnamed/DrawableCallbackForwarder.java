/*
 * Forwards the callbacks of an inner drawable to its WrapperDrawable owner, so invalidation and
 * scheduling requests reach the owner as its own. The who argument is ignored, and every call goes
 * to the owner.
 */
package unnamed;

import android.graphics.drawable.Drawable;

final class DrawableCallbackForwarder implements Drawable.Callback {
    
    DrawableCallbackForwarder(WrapperDrawable drawable) {
        this.owner = drawable;
    }
    
    @Override
    public final void invalidateDrawable(Drawable who) {
        this.owner.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        this.owner.scheduleSelf(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        this.owner.unscheduleSelf(what);
    }

    private WrapperDrawable owner;

}
