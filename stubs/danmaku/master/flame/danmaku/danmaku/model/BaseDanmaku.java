// Stand-in for DanmakuFlameMaster's BaseDanmaku (not served by Maven Central): one danmaku item with its text, style, time and tags.
package master.flame.danmaku.danmaku.model;

import java.util.HashMap;
import java.util.Map;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int textColor = 0xFFFFFFFF;
    public float textSize = 25f;
    public int textShadowColor;
    public int padding;
    public int priority;
    public boolean isLive;
    public float paintWidth = -1;
    public float paintHeight = -1;

    private final int type;
    private long time;
    private DanmakuTimer timer;
    private final Map<Integer, Object> tags = new HashMap<>();

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }

    public synchronized Object getTag(int key) {
        return tags.get(key);
    }

    public synchronized void setTag(int key, Object tag) {
        if (tag == null) {
            tags.remove(key);
        } else {
            tags.put(key, tag);
        }
    }
}
