// Stand-in for DanmakuFlameMaster's IDisplayer (not served by Maven Central).
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_NONE = 0;
}
