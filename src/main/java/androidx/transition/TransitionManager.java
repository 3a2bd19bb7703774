/*
 * Runs "delayed" transitions on a scene root: beginDelayedTransition captures start values now,
 * then waits for the root's next pre-draw to capture end values and play. Running transitions are
 * tracked per scene root in a per-thread map that is held only through a WeakReference and
 * recreated when collected. pendingSceneRoots marks roots that are waiting for their pre-draw, so
 * a second begin on the same root is ignored until the first has played. Already running
 * transitions on a root are paused while the new one captures values and resumed just before it
 * plays. Detaching the root cancels the pending transition.
 */
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import support.collection.ArrayMap;
import support.core.view.ViewCompat;

public class TransitionManager {
    /**
     * Used when the caller passes no transition; it is cloned per call, so the shared instance
     * itself is never played.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Each thread gets its own map; because only a weak reference is kept, the map can be
     * collected and a fresh empty one is then built on the next access.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sceneTransitionsHolder = new ThreadLocal();
    /**
     * A root stays in this list from beginDelayedTransition until its pre-draw or detach callback
     * removes it.
     */
    static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList();

    /**
     * Returns the existing map for this thread, or creates, stores and returns a new one when
     * there is no reference yet or its target was collected.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = null;
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> transitionRef = (WeakReference)sceneTransitionsHolder.get();
        if (transitionRef != null) {
            transitions = (ArrayMap)transitionRef.get();
            if (transitions != null) {
                return transitions;
            }
        }

        transitions = new ArrayMap();
        transitionRef = new WeakReference(transitions);
        sceneTransitionsHolder.set(transitionRef);
        return transitions;
    }

    /**
     * One listener object is registered both for attach-state changes and for pre-draw, so
     * whichever fires first can remove both registrations.
     */
    private static void addPendingListeners(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            TransitionManager.PendingTransitionListener listener = new TransitionManager.PendingTransitionListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }

    }

    /**
     * Pauses the root's running transitions so their current animated state does not leak into the
     * capture, captures start values (true), then exits the root's current scene.
     */
    private static void runTransition(ViewGroup sceneRoot, Transition transition) {
        ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
        ArrayList<Transition> currentTransitions = (ArrayList)runningTransitions.get(sceneRoot);
        if (currentTransitions != null && currentTransitions.size() > 0) {
            Iterator iterator = currentTransitions.iterator();

            while(iterator.hasNext()) {
                Transition t = (Transition)iterator.next();
                t.pause(sceneRoot);
            }
        }

        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }

        Scene previousScene = Scene.getCurrentScene(sceneRoot);
        if (previousScene != null) {
            previousScene.exit();
        }

    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // Skips roots that are already pending, and roots that have not been laid out, since there
        // would be no layout to capture start values from.
        if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            // The root is marked pending before anything else, so a nested call during capture is
            // rejected.
            pendingSceneRoots.add(sceneRoot);
            Transition transitionClone;
            if (transition == null) {
                transitionClone = defaultTransition.clone();
            } else {
                transitionClone = transition.clone();
            }

            runTransition(sceneRoot, transitionClone);
            // The layout is about to change outside of any Scene, so the root no longer has a
            // current scene.
            Scene.setCurrentScene(sceneRoot, (Scene)null);
            addPendingListeners(sceneRoot, transitionClone);
        }
    }

    /**
     * Bridges the gap between start-value capture and the next frame: on pre-draw it records the
     * transition as running and plays it; on detach it abandons it.
     */
    private static class PendingTransitionListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        Transition transition;
        ViewGroup sceneRoot;

        PendingTransitionListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Both registrations are removed so that the listener acts at most once.
         */
        private void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            this.removeListeners();
            // When the root is no longer pending, for example because a detach already handled it,
            // drawing simply proceeds; returning true never cancels the frame.
            if (!TransitionManager.pendingSceneRoots.remove(this.sceneRoot)) {
                return true;
            } else {
                final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = TransitionManager.getRunningTransitions();
                ArrayList<Transition> currentTransitions = (ArrayList)runningTransitions.get(this.sceneRoot);
                ArrayList<Transition> previousRunningTransitions = null;
                if (currentTransitions == null) {
                    currentTransitions = new ArrayList();
                    runningTransitions.put(this.sceneRoot, currentTransitions);
                } else if (currentTransitions.size() > 0) {
                    // The previous transitions are copied before the new one is added, so only
                    // they are resumed below.
                    previousRunningTransitions = new ArrayList(currentTransitions);
                }

                currentTransitions.add(this.transition);
                // When the transition ends it removes itself from the root's running list and
                // drops this listener.
                this.transition.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        ArrayList currentTransitions = (ArrayList)runningTransitions.get(PendingTransitionListener.this.sceneRoot);
                        currentTransitions.remove(transition);
                        transition.removeListener(this);
                    }
                });
                // End values (false) are captured while the earlier transitions are still paused,
                // so the new layout is read without their animation applied.
                this.transition.captureValues(this.sceneRoot, false);
                if (previousRunningTransitions != null) {
                    Iterator iterator = previousRunningTransitions.iterator();

                    while(iterator.hasNext()) {
                        Transition t = (Transition)iterator.next();
                        t.resume(this.sceneRoot);
                    }
                }

                this.transition.playTransition(this.sceneRoot);
                return true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Cancels the pending transition: listeners go, the root leaves the pending list,
            // paused transitions on the root resume, and the captured start values are cleared.
            this.removeListeners();
            TransitionManager.pendingSceneRoots.remove(this.sceneRoot);
            ArrayList<Transition> runningTransitions = (ArrayList)TransitionManager.getRunningTransitions().get(this.sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                Iterator iterator = runningTransitions.iterator();

                while(iterator.hasNext()) {
                    Transition runningTransition = (Transition)iterator.next();
                    runningTransition.resume(this.sceneRoot);
                }
            }

            this.transition.clearValues(true);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }
    }
}
