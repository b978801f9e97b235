/*
 * Rejects calls that arrive within limitTime milliseconds of the last accepted call.
 */
package net.welvofen.vkwaiv.util;

public class NotRepeatUtil {
    private long currentTime = 0;
    private long beforeTime = 0;
    private float limitTime = 0;

    public NotRepeatUtil(float limitTime) {
        this.limitTime = limitTime;
    }

    public boolean isRepeat() {
        currentTime = System.currentTimeMillis();
        long diffTime = currentTime - beforeTime;
        // With a limit of 500, a call at 1000 is accepted and one at 1300 is a repeat; one at 1600
        // is accepted. Rejected calls do not move beforeTime.
        if(diffTime < limitTime){
            return true;
        } else {
            beforeTime = System.currentTimeMillis();
            return false;
        }
    }
}
