/*
 * Extends MessageParser so that each raw payload it handles is also appended, with a timestamp and
 * a tag, to a text log file. The constructor creates a file named after the current time in a
 * messageRecorder folder beside the app's external cache directory, then deletes stale empty logs.
 * The message hook logs after the parent converts the element, and the attribute hooks log before
 * parsing. The REST hook parses first and logs only valid JSON. When there is no file, recording
 * does nothing; a FileNotFoundException while writing recreates the file and retries once.
 */
package com.pelnoren.chunk.app.im;

import android.content.Context;

import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

class MessageParserWithLog extends MessageParser {
    /**
     * The three tags mark a line's source: attribute data, message custom elements and REST
     * payloads. Each is 15 characters wide so the log columns line up.
     */
    final String logTagGA = "groupAttribute ";
    final String logTagMsg = "    message    ";
    final String logTagGC = "groupRESTCustom";
    /**
     * 上下文（弱引用）
     */
    private final WeakReference<Context> mContext;
    /**
     * 日志文件对象
     */
    private File file;

    MessageParserWithLog(
            Context context//
            , IMessageParserCallbackListener listener //
            , IReceiptReportRule rule//
    ) {
        super(listener, rule);
        // Held weakly so the parser does not keep the Context alive. Once the Context is
        // collected, initLogFile returns early and file keeps its previous value.
        mContext = new WeakReference<>(context);
        initLogFile();
        // Runs after the new file exists so the current file is never deleted; only other empty
        // .txt log files in the folder are removed.
        clearLogFile();
    }

    /**
     * Recomputes the file name from the current time on every call, so a retry after
     * FileNotFoundException starts a new file rather than reopening the old name.
     */
    private void initLogFile() {
        if (mContext == null) return;
        Context context = mContext.get();
        if (context == null) return;

        // Dashes, slashes and colons in the timestamp become dots, so the name contains no path
        // separator or colon.
        String now = TimeFormat//
                .getNowTime(TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss)//
                .replace("-", ".")//
                .replace("/", ".")//
                .replace(":", ".");
        String fileName = now + ".txt";

        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // The folder sits under the parent of the external cache directory, beside the cache
            // rather than inside it. Without external storage, file keeps its earlier value, which
            // is null on first use.
            File parentFile = externalCacheDir.getParentFile();
            if (parentFile != null) {
                final String recordDir = File.separator + "messageRecorder" + File.separator;
                File fileDir = new File(parentFile, recordDir);
                file = new File(fileDir, fileName);
            }
        }

        if (file != null) {
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    if (!parentFile.exists()) {
                        // If the folder cannot be made, createNewFile throws IOException, which
                        // sets file to null and turns every later record call into a no-op.
                        parentFile.mkdirs();
                    }
                    SDCardUtils.createNoMedia(parentFile);
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    file = null;
                }
            }
        }
    }

    private void clearLogFile() {
        if (file != null) {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                File[] files = parentFile.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null) {
                            // A file survives if it is the current log, has content, or does not
                            // end in .txt.
                            if (!SDCardUtils.isSameFile(f, file) && f.length() == 0
                                    && f.getName().endsWith(".txt")) {
                                SDCardUtils.deleteFile(f);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String onParseCustomElemToString(V2TIMCustomElem customElem//
            , V2TIMMessage oldMessage//
    ) {
        // seq is the message's sequence number, or 0 when no message accompanies the element. The
        // line is written before the JSON string is returned.
        String json = super.onParseCustomElemToString(customElem, oldMessage);

        long seq = 0;
        if (oldMessage != null) {
            seq = oldMessage.getSeq();
        }
        try {
            // On FileNotFoundException the file is recreated and the write is tried once more. A
            // second failure is dropped so that parsing still proceeds.
            recordGroupAttribute(logTagMsg, json, seq);
        } catch (FileNotFoundException e) {
            initLogFile();
            try {
                recordGroupAttribute(logTagMsg, json, seq);
            } catch (FileNotFoundException ignored) {
            }
        }

        return json;
    }

    @Override
    protected JSONObject onParseGroupAttributeToJson(//
            String data//
    ) {
        try {
            // The int 0 resolves to the long-seq overload, so this line carries the custom marker
            // and seq:0. Null data is written as NULL rather than skipped.
            recordGroupAttribute(logTagGA, data, 0);
        } catch (FileNotFoundException e) {
            initLogFile();
            try {
                recordGroupAttribute(logTagGA, data, 0);
            } catch (FileNotFoundException ignored) {
            }
        }

        return super.onParseGroupAttributeToJson(data);
    }

    @Override
    protected JSONObject onParseGroupAttributeToJson(//
            String groupId//
            , String data//
    ) {
        try {
            // Three String arguments select the group overload, which writes nothing when data is
            // null.
            recordGroupAttribute(logTagGA, groupId, data);
        } catch (FileNotFoundException e) {
            initLogFile();
            try {
                recordGroupAttribute(logTagGA, groupId, data);
            } catch (FileNotFoundException ignored) {
            }
        }

        return super.onParseGroupAttributeToJson(groupId, data);
    }

    @Override
    protected void onIgnoreParseGroupAttribute(//
            String groupId//
            , String data//
    ) {
        try {
            // Written with the ignore marker so that fields that produced no attribute can be told
            // apart from parsed ones.
            recordIgnoreGroupAttribute(logTagGA, groupId, data);
        } catch (FileNotFoundException e) {
            initLogFile();
            try {
                recordIgnoreGroupAttribute(logTagGA, groupId, data);
            } catch (FileNotFoundException ignored) {
            }
        }
    }

    @Override
    protected JSONObject onParseGroupRESTCustomDataToJson(//
            byte[] bytes//
    ) {
        JSONObject json = null;
        if (bytes != null) {
            String data;
            try {
                // Parsing happens before logging here, so a payload that is not valid JSON returns
                // null and is never recorded.
                data = new String(bytes);
                json = new JSONObject(data);
            } catch (Exception ignored) {
                return null;
            }

            try {
                recordGroupAttribute(logTagGC, data, 0);
            } catch (FileNotFoundException e) {
                initLogFile();
                try {
                    recordGroupAttribute(logTagGC, data, 0);
                } catch (FileNotFoundException ignored) {
                }
            }

        }

        return json;
    }

    private void recordGroupAttribute(//
            String type//
            , String groupId//
            , String content//
    ) throws FileNotFoundException {
        // Example: with groupId g1 and content {}, the line is the timestamp followed by ",
        // group,groupAttribute ,groupId:g1,{}".
        if (file != null//
                && content != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss))//
                    .append(",       group,")//
                    .append(type)//
                    .append(",")//
                    .append("groupId:")//
                    .append(groupId != null ? groupId : "")//
                    .append(",")//
                    .append(content);

            BufferedWriter bw = null;
            try {
                // The file is opened in append mode on each call and closed afterwards. Only
                // FileNotFoundException is rethrown, for the caller's recreate-and-retry; other
                // write errors are swallowed.
                bw = //
                        new BufferedWriter(//
                                new OutputStreamWriter(//
                                        new FileOutputStream(file, true)//
                                )//
                        );
                bw.write(sb.toString());
                bw.newLine();
            } catch (FileNotFoundException e) {
                throw e;
            } catch (Exception ignored) {
            } finally {
                SDCardUtils.closeSafely(bw);
            }
        }
    }

    private void recordGroupAttribute(//
            String type//
            , String data//
            , long seq
    ) throws FileNotFoundException {
        // Unlike the group overloads, this one still writes a line when data is null, showing
        // NULL.
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        // Example: for seq 42 and data {"a":1} from the message hook, the line reads
        // timestamp,custom,    message    ,seq:42,{"a":1}.
        sb.append(TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss))//
                .append(",custom,")//
                .append(type)//
                .append(",")//
                .append("seq:")//
                .append(seq)//
                .append(",")//
                .append(data != null ? data : "NULL");

        BufferedWriter bw = null;
        try {
            bw = //
                    new BufferedWriter(//
                            new OutputStreamWriter(//
                                    new FileOutputStream(file, true)//
                            )//
                    );
            bw.write(sb.toString());
            bw.newLine();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception ignored) {
        } finally {
            SDCardUtils.closeSafely(bw);
        }
    }

    private void recordIgnoreGroupAttribute(//
            String type//
            , String groupId//
            , String content//
    ) throws FileNotFoundException {
        if (file != null//
                && content != null) {
            StringBuilder sb = new StringBuilder();
            // Same layout as the group line, but with the ",ignore group," marker after the
            // timestamp.
            sb.append(TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss))//
                    .append(",ignore group,")//
                    .append(type)//
                    .append(",")//
                    .append("groupId:")//
                    .append(groupId != null ? groupId : "")//
                    .append(",")//
                    .append(content);

            BufferedWriter bw = null;
            try {
                bw = //
                        new BufferedWriter(//
                                new OutputStreamWriter(//
                                        new FileOutputStream(file, true)//
                                )//
                        );
                bw.write(sb.toString());
                bw.newLine();
            } catch (FileNotFoundException e) {
                throw e;
            } catch (Exception ignored) {
            } finally {
                SDCardUtils.closeSafely(bw);
            }
        }
    }
}
