/*
 * Models a pet whose happiness starts at 69 or 71 and, while asleep, drifts further from 70 at a
 * per-stage rate on each changeHappiness call. The sprite shows happiness as frame happiness / 10
 * in mode 4; falling below 0 switches to mode 5 and rising above 140 to mode 6, and both clear
 * alive.
 */
package Main;

import unnamed.AnimatedSprite;

public final class Pet {
    public int happiness;
    /**
     * Points moved per call: stages 0, 1 and 2 set 1, 2 and 3, and any other stage leaves the rate
     * as it was, 0 for a new pet.
     */
    private int decayRate;
    public AnimatedSprite sprite;
    private boolean alive;
    private boolean asleep;

    public Pet(int x, int y, int initialStage) {
        this.sprite = new AnimatedSprite(3, 
                ResourcePaths.RIDER_IMAGE, SpriteFiles.SPRITE_FILES[3], x, y,
                SpriteFiles.SPRITE_FILE_COUNT);
        setStage(initialStage);
    }

    protected final void setStage(int stage) {
        this.reset();
        switch (stage) {
            case 0:
                this.decayRate = 1;
                return;
            case 1:
                this.decayRate = 2;
                return;
            case 2:
                this.decayRate = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the pet to a living, awake state with a fresh happiness of 69 or 71, but keeps
     * decayRate.
     */
    public final void reset() {
        this.alive = true;
        this.happiness = Pet.randomHappiness();
        this.sprite.setMode(0);
        this.sprite.update();
        this.asleep = false;
    }

    /**
     * Frame 7 is the frame updateSprite shows for happiness 70 to 79.
     */
    public final void sleep() {
        this.asleep = true;
        this.sprite.setMode(4);
        this.sprite.setFrame(7);
        this.sprite.update();
    }

    private static int randomHappiness() {
        return 70 + (MathUtil.random(0, 1) == 0 ? -1 : 1);
    }

    /**
     * Happiness changes only while asleep: a nonzero delta is added, and a delta of 0 turns an
     * exact 70 into 69 or 71 so it cannot stall there. It then moves away from 70 by decayRate
     * while it lies between 2 and 138; for example 71 at rate 2 becomes 73, and 40 becomes 38.
     * After that the sprite is advanced according to its mode.
     */
    public final void changeHappiness(int delta) {
        if (this.asleep) {
            if (delta == 0) {
                if (this.happiness == 70) {
                    this.happiness = Pet.randomHappiness();
                }
            } else {
                this.happiness += delta;
            }
            if (this.happiness < 70 && this.happiness > 2) {
                this.happiness -= this.decayRate;
            } else if (this.happiness > 70 && this.happiness < 138) {
                this.happiness += this.decayRate;
            }
        }
        // Modes 1 to 3 go back to the happiness display once finished; modes 5 and 6 stop updating
        // when finished.
        switch (this.sprite.getMode()) {
            case 0:
                this.sprite.update();
                return;
            case 1:
            case 2:
            case 3:
                this.sprite.update();
                if (this.sprite.isFinished()) {
                    this.updateSprite();
                    return;
                }
                break;
            case 4:
                this.updateSprite();
                return;
            case 5:
            case 6:
                if (this.sprite.isFinished()) {
                    return;
                }
                this.sprite.update();
                break;
            default:
                break;
        }
    }

    private void updateSprite() {
        if (this.sprite.getMode() != 4) {
            this.sprite.setMode(4);
            this.sprite.setFrame(7);
        }
        // For example happiness 73 gives frame 7, and anything up to 10 gives frame 0.
        int frame = this.happiness > 10 ? this.happiness / 10 : 0;
        if (frame != this.sprite.getFrame()) {
            this.sprite.setFrame(frame);
        }
        if (this.happiness < 0) {
            this.alive = false;
            this.sprite.setMode(5);
            return;
        }
        if (this.happiness > 140) {
            this.alive = false;
            this.sprite.setMode(6);
        }
    }

    final boolean isAlive() {
        return this.alive;
    }

    final void dispose() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }
    }
}
