/*
 * Tracks whether a pooled object has been handed back. FactoryPool sets the flag through
 * setReleased, and release throws IllegalStateException while the flag is true. The private
 * constructor leaves create as the only source of instances.
 */
package app.pool;

public abstract class ReleaseGuard {

    public static ReleaseGuard create() {
        return new ReleaseGuardImpl();
    }

    private static class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * volatile, so a flag set on one thread is seen by release on another.
         */
        private volatile boolean released;

        ReleaseGuardImpl() {
        }
        public void release() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        public void setReleased(boolean released) {
            this.released = released;
        }
    }

    private ReleaseGuard() {
    }

    public abstract void release();

    /**
     * Package-private, so only code in app.pool, such as FactoryPool, can change the flag.
     */
    abstract void setReleased(boolean released);
}
