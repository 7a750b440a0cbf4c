package tm.veriloft.ertir.util;

import java.util.LinkedList;

/**
 * Runs queued actions one at a time, in the order added. An action runs at once when the queue is
 * idle; otherwise it waits until the running one reports back through
 * notifyActionDoneThenTryToPopNext. Used from the main thread only.
 */
public class ActionQueue {

    private final LinkedList<Action<?>> mActions = new LinkedList<>();
    private boolean mRunning = false;

    public void add(Action<?> action) {
        mActions.add(action);
        if (!mRunning) popNext();
    }

    /**
     * Called by the running action when it has finished, whatever the outcome.
     */
    public void notifyActionDoneThenTryToPopNext() {
        mRunning = false;
        popNext();
    }

    private void popNext() {
        Action<?> next = mActions.poll();
        if (next != null) {
            mRunning = true;
            next.onAction();
        }
    }

    /**
     * One unit of work on an item; onAction must end with a call to
     * notifyActionDoneThenTryToPopNext on its queue.
     */
    public abstract static class Action<T> {
        private final T item;

        public Action(T item) {
            this.item = item;
        }

        public T getItem() {
            return item;
        }

        public abstract void onAction();
    }
}
