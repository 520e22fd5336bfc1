public final class FrameTimer {
    private long startTime;

    public final void start() {
        startTime = System.currentTimeMillis();
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    public final void waitFor(long millis) {
        long remaining = millis - elapsed();
        if (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (Exception e) {
            }
        }
    }
}
