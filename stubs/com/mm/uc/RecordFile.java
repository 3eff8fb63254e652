// Stand-in of the play window component (com.mm.uc): the stand-in's own recording file form. The
// stand-in decodes and encodes no video, so a "recording" is a small text file: the first line
// "SIMRECORD 1", then "channel=<the channel's name>", "start=<ms since the epoch>" and
// "end=<ms since the epoch>" (the recorded span). PlayWindow's startRecord/stopRecord write it;
// whatever else stands in for a recording (a device download by time) writes the same form, and
// local file playback reads it back with read().
package com.mm.uc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class RecordFile {

    public static final String MAGIC = "SIMRECORD 1";

    public String channel;
    public long startMs;
    public long endMs;

    public RecordFile(String channel, long startMs, long endMs) {
        this.channel = channel;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /** Writes the file at path (its folder is made when missing). */
    public void write(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Writer out = new FileWriter(file);
        try {
            out.write(MAGIC + "\nchannel=" + (channel == null ? "" : channel.replace('\n', ' '))
                    + "\nstart=" + startMs + "\nend=" + endMs + "\n");
        } finally {
            out.close();
        }
    }

    /** Reads a file written by write(); IOException if it is not in this form. */
    public static RecordFile read(String path) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            if (!MAGIC.equals(in.readLine())) {
                throw new IOException(path + ": not a recording of the stand-in");
            }
            RecordFile record = new RecordFile(null, -1, -1);
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("channel=")) {
                    record.channel = line.substring(8);
                } else if (line.startsWith("start=")) {
                    record.startMs = Long.parseLong(line.substring(6));
                } else if (line.startsWith("end=")) {
                    record.endMs = Long.parseLong(line.substring(4));
                }
            }
            if (record.channel == null || record.startMs < 0 || record.endMs < record.startMs) {
                throw new IOException(path + ": incomplete recording");
            }
            return record;
        } catch (NumberFormatException e) {
            throw new IOException(path + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }
}
