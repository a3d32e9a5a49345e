package game;

public class Oscillator {
    public int value;
    public int textWidth;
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

    public void reset(int startX, int textWidth, int boxWidth) {
        // The oscillator runs only when the text fills or is wider than the box. For example,
        // startX 0 with text 10 wide in a box 4 wide swings between -6 and 0.
        running = textWidth >= boxWidth;
        value = startX;
        this.textWidth = textWidth;
        direction = -1;
        minValue = boxWidth - textWidth + startX;
        maxValue = startX;
        tickCounter = 60;
    }
}
