package game;

public class Oscillator {
    public int value;
    public int target;
    public boolean running;
    public int tickCounter;
    public String label;
    public String text;
    private int direction;
    private int minValue;
    private int maxValue;

    public Oscillator(String label, String text) {
        this.label = label;
        this.text = text;
    }

    /**
     * Once the counter has run out, value moves by 1 every tick. It pauses 60 ticks at each end
     * before turning.
     */
    public void tick() {
        if (!running) return;
        if (--tickCounter > 0) return;
        value += direction;
        if (direction == -1 && value <= minValue) {
            value = minValue; direction = 1; tickCounter = 60;
            return;
        }
        if (direction == 1 && value >= maxValue) {
            value = maxValue; direction = -1; tickCounter = 60;
        }
    }

    public void reset(int scrollPos, int totalItems, int visibleCount) {
        // The oscillator runs only when the items fill or exceed the visible count. For example,
        // scrollPos 0 with 10 items and 4 visible swings between -6 and 0.
        running = totalItems >= visibleCount;
        value = scrollPos;
        target = totalItems;
        direction = -1;
        minValue = visibleCount - totalItems + scrollPos;
        maxValue = scrollPos;
        tickCounter = 60;
    }
}
