/*
 * Exercises sprite-driven objects directly rather than through the menus: a Pet used as the rider,
 * a MiniGame used as the bull that pays rewards, and the menu cursor's confirm animation.
 * Assertions read sprite mode and frame to see which animation each object picked. Fields are set
 * by name to skip waiting.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AnimatedSprite;

public class SpriteTest extends InGame {
    @Test
    public void theRiderDriftsFromSeventyShowsItsBalanceAndFallsOffEitherSide() {
        waitForState(2);
        Pet rider = new Pet(64, 100, 1);
        rider.sprite.start();
        rider.sleep();
        // A zero change still pushes happiness 2 away from 70. Here 65 becomes 63 and shows frame
        // 6, and 75 becomes 77 and shows frame 7.
        rider.happiness = 65;
        rider.changeHappiness(0);
        assertEquals(63, rider.happiness);
        assertEquals(4, rider.sprite.getMode());
        assertEquals(6, rider.sprite.getFrame());
        rider.happiness = 75;
        rider.changeHappiness(0);
        assertEquals(77, rider.happiness);
        assertEquals(7, rider.sprite.getFrame());
        // A drop of 80 goes off the scale, so the rider is no longer alive and the sprite switches
        // to falling mode 5.
        rider.changeHappiness(-80);
        assertFalse(rider.isAlive());
        assertEquals(5, rider.sprite.getMode());
        // Twenty more updates play the fall animation to its end.
        for (int i = 0; i < 20; i++) {
            rider.changeHappiness(0);
        }
        assertTrue(rider.sprite.isFinished());
        // At stage 2, 139 raised by 2 passes the top bound and selects mode 6, the fall to the
        // other side.
        rider.setStage(2);
        rider.sleep();
        rider.happiness = 139;
        rider.changeHappiness(2);
        assertFalse(rider.isAlive());
        assertEquals(6, rider.sprite.getMode());
    }

    @Test
    public void theBullPaysItsRewardOnceAtFrameFourAndNotWhileTheRiderIsBusy() {
        waitForState(2);
        Pet rider = new Pet(64, 100, 0);
        rider.sprite.start();
        rider.sleep();
        MiniGame bull = new MiniGame(0, 0, rider, 64, 100);
        AnimatedSprite sprite = (AnimatedSprite) get(bull, "sprite");
        bull.startAnimation();
        bull.begin();
        set(bull, "duration", 0L);
        // With duration zeroed the bull moves on at once. The loop asserts that no reward is due
        // before mode 2 reaches frame 4, and it stops at the first nonzero reward.
        int reward = 0;
        while (reward == 0) {
            assertTrue(sprite.getMode() < 2 || sprite.getFrame() < 4);
            pause(5);
            bull.update();
            reward = bull.takeReward();
        }
        assertEquals(4, sprite.getFrame());
        // The reward is 3 and is paid only once: the next take returns 0.
        assertEquals(3, reward);
        assertEquals(0, bull.takeReward());
        // Run until the bull is back in mode 1. Then, after zeroing the duration again, run until
        // it leaves mode 1.
        while (sprite.getMode() != 1) {
            bull.update();
        }
        set(bull, "duration", 0L);
        while (sprite.getMode() == 1) {
            pause(5);
            bull.update();
        }
        // With the rider's sprite in mode 1 and then mode 4, the bull reaches frame 4 again and
        // pays nothing, so a busy rider blocks the reward.
        rider.sprite.setMode(1);
        assertEquals(0, bull.takeReward());
        rider.sprite.setMode(4);
        while (sprite.getFrame() < 4) {
            bull.update();
        }
        assertEquals(0, bull.takeReward());
    }

    @Test
    public void aMenuReportsItsChoiceOnlyOnceTheCursorHasPlayedItsConfirmAnimation() {
        waitForState(2);
        final AnimatedSprite cursor = (AnimatedSprite) get(canvas().menu, "cursorSprite");
        press(FIRE);
        waitFor("the confirm animation", new Check() {
            public boolean ok() {
                return cursor.getMode() == 2;
            }
        });
        // During the cursor's confirm animation (mode 2) the state is still 2. The choice takes
        // effect only once the cursor is back in mode 1.
        assertEquals(2, state());
        waitFor("the animation to end", new Check() {
            public boolean ok() {
                return cursor.getMode() == 1;
            }
        });
        waitForState(3);
    }
}
