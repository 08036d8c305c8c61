// Stand-in for DanmakuFlameMaster's IDanmakus (not served by Maven Central).
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {

    Collection<BaseDanmaku> getCollection();
}
