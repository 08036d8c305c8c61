// Stand-in for DanmakuFlameMaster's AndroidDisplayer (not served by Maven Central): only its drawing configuration is used.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    public static class DisplayerConfig {
    }
}
