/*
 * Constant state that makes each new drawable a WrapperDrawable around a fresh drawable from the
 * wrapped state. All three newDrawable overloads follow the same steps, passing through the
 * Resources and Theme when given. Each sets the inner drawable's callback to the wrapper's
 * forwarder. Theme support and changing configurations come straight from the wrapped state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

final class WrappedConstantState extends Drawable.ConstantState {
    private final Drawable.ConstantState wrappedState;

    public WrappedConstantState(Drawable.ConstantState state) {
        wrappedState = state;
    }

    @Override
    public Drawable newDrawable() {
        final WrapperDrawable wrapper = new WrapperDrawable();
        wrapper.drawable = wrappedState.newDrawable();
        wrapper.drawable.setCallback(wrapper.forwarder);
        return wrapper;
    }

    @Override
    public Drawable newDrawable(Resources res) {
        final WrapperDrawable wrapper = new WrapperDrawable();
        wrapper.drawable =  wrappedState.newDrawable(res);
        wrapper.drawable.setCallback(wrapper.forwarder);
        return wrapper;
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        final WrapperDrawable wrapper = new WrapperDrawable();
        wrapper.drawable =  wrappedState.newDrawable(res, theme);
        wrapper.drawable.setCallback(wrapper.forwarder);
        return wrapper;
    }

    @Override
    public boolean canApplyTheme() {
        return wrappedState.canApplyTheme();
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedState.getChangingConfigurations();
    }
}
