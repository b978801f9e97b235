package kr.co.jalrelin.webrtclib.chat.data.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Hashtable;
import java.util.Map;

import kr.co.jalrelin.lib.common.util.DeepCopyUtil;

/**
 * Base chat data with a name and a map of extra values. The getters never return a null name.
 */
public abstract class WaivChatData {
    private String name;
    private Hashtable<String, Object> extraData;

    /**
     * 기본 생성자
     */
    public WaivChatData() {
        this.name = "";
        this.extraData = new Hashtable<>();
    }

    /**
     * 옵션 값 리턴
     * @param key           옵셥 키
     * @return Object       옵션 값
     */
    public Object getExtraData(@NonNull final String key) {
        return this.extraData.get(key);
    }

    /**
     * 이름 리턴
     * @return String       이름
     */
    public String getName() {
        // TextUtils.isEmpty is true for null, so a null name is stored and returned as "".
        if (TextUtils.isEmpty(this.name)) {
            this.name = "";
        }

        return this.name;
    }

    /**
     * 옵션 데이터 설정
     * @param key           옵션 키
     * @param value         옵션 값
     */
    public void setExtraData(@NonNull final String key,
                             @NonNull final Object value) {
        if (null == this.extraData) {
            this.extraData = new Hashtable<>();
        }

        // Hashtable throws NullPointerException on a null key or value, so both arguments must be
        // non-null.
        this.extraData.put(key, value);
    }

    /**
     * 이름 설정
     * @param name          이름
     */
    public void setName(@NonNull final String name) {
        this.name = name;
    }

    /**
     * 객체 재생성 및 데이터 복사
     * @param source  입력 객체
     */
    public WaivChatData(final WaivChatData source) {
        // A null source gives the same empty state as the default constructor.
        if (null == source) {
            this.name = "";

            this.extraData = new Hashtable<>();
        } else {
            this.name = source.name;

            this.extraData = new Hashtable<>();

            // The map is always a new one, so adding or removing keys never touches the source.
            // Each value goes through DeepCopyUtil.deepCopyByStream.
            for (Map.Entry<String, Object> extraValue : source.extraData.entrySet()) {
                this.extraData.put(extraValue.getKey(), DeepCopyUtil.deepCopyByStream(extraValue.getValue()));
            }
        }
    }
}
