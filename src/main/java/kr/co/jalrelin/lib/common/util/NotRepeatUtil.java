package kr.co.jalrelin.lib.common.util;

/*
 ***********************************************************
  반복 막기
  - 제한 시간(ms) 안에 다시 호출되었는지 확인
 ***********************************************************
  사용방법
  - 1. 참조 클래스 생성 , public NotRepeatUtil(float setTime) { }
  - 2. setTime : 제한하고 싶은 시간 값 설정
  - 3. return true 인경우 통제하고 싶은 로직을 진행하지 않게 처리
 ***********************************************************
*/

public class NotRepeatUtil {
    // 생성자로 설정된 시간
    private float limitTime;

    // 현재 시간, 이전 시간
    private long currentTime = 0;
    private long beforeTime = 0;

    public NotRepeatUtil(float setTime) {
        this.limitTime = setTime;
    }

    public boolean isRepeat() {

        this.currentTime = System.currentTimeMillis();

        // The first call always passes, since beforeTime starts at 0. Blocked calls do not restart
        // the window. With a limit of 500 ms, calls at t, t+300 and t+600 give false, true and
        // false.
        if (this.currentTime - this.beforeTime < this.limitTime) return true;

        this.beforeTime = System.currentTimeMillis();

        return false;
    }
}
