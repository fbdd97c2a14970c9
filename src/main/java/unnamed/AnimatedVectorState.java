/*
 * Holds the shared state behind an animated vector drawable: a VectorDrawable, the Animators that
 * drive its parts, and the target name of each animator. The copy constructor builds an
 * independent copy. It clones the drawable and every animator, points each clone at the target of
 * the same name in the new drawable, and then groups the clones in one AnimatorSet. Both
 * newDrawable overloads throw, so this state never creates drawables itself.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

final class AnimatedVectorState extends Drawable.ConstantState {
    VectorDrawable drawable;
    AnimatorSet animatorSet;

    ArrayList animators;
    ArrayMap targetNames;
    int changingConfigurations;

    public AnimatedVectorState(AnimatedVectorState copy, Drawable.Callback owner, Resources res) {
        if (copy != null) {
            changingConfigurations = copy.changingConfigurations;
            if (copy.drawable != null) {
                Drawable.ConstantState cs = copy.drawable.getConstantState();
                if (res != null) {
                    drawable = (VectorDrawable) cs.newDrawable(res);
                } else {
                    drawable = (VectorDrawable) cs.newDrawable();
                }
                // mutate gives the new drawable its own state, so later changes do not reach other
                // drawables made from the same constant state; its cache is then marked invalid.
                drawable = (VectorDrawable) drawable.mutate();
                drawable.setCallback(owner);
                drawable.setBounds(copy.drawable.getBounds());
                drawable.cacheValid = false;
            }
            if (copy.animators != null) {
                final int numAnimators = copy.animators.size();
                animators = new ArrayList(numAnimators);
                targetNames = new ArrayMap(numAnimators);
                for (int i = 0; i < numAnimators; i++) {
                    final Animator anim = (Animator) copy.animators.get(i);
                    final Animator animClone = anim.clone();
                    final String targetName = (String) copy.targetNames.get(anim);
                    // The clone is retargeted by name because it must animate the object inside
                    // the new drawable, not the object in the source drawable that the original
                    // animator still holds.
                    final Object target = drawable.getTargetByName(targetName);
                    animClone.setTarget(target);
                    animators.add(animClone);
                    targetNames.put(animClone, targetName);
                }
                playTogether();
            }
        }
    }

    @Override
    public Drawable newDrawable() {
        throw new IllegalStateException("No constant state support for SDK < 24.");
    }

    @Override
    public Drawable newDrawable(Resources res) {
        throw new IllegalStateException("No constant state support for SDK < 24.");
    }

    @Override
    public int getChangingConfigurations() {
        return changingConfigurations;
    }

    /**
     * Creates the set on first use, then adds all current animators to play at the same time.
     */
    public void playTogether() {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        animatorSet.playTogether(animators);
    }
}
