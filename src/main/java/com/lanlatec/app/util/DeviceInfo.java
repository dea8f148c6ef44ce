/*
 * Estimates how capable the device is and exposes the raw hardware readings it uses.
 * getPerformanceLevel first looks the model up in three fixed lists. If that fails, it combines a
 * memory tier from getTotalMemory with a CPU tier built from the hardware string and the highest
 * core frequency. Readings come from ActivityManager and Build, or from system files whose paths
 * and keys are decoded strings. No state is kept between calls, so each call reads the files
 * again.
 */
package com.lanlatec.app.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanlatec.ttmj.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfo {
    public static final String PREFIX = StringDecoder.decode(new byte[]{}
            , new byte[]{});

    /**
     * Levels returned by getPerformanceLevel. The CPU helpers can also return 3, one step above
     * LEVEL_HIGH, and getMemoryLevel uses its own 0 to 4 scale.
     */
    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_MIDDLE = 1;
    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_UNKNOWN = -1;

    /**
     * Scans from fromIndex to the end of the current line and parses the first run of digits. For
     * the bytes "Key:  2048000 kB" with fromIndex at the colon, it returns 2048000. It returns -1
     * if the line holds no digit. The String constructor with a high byte of 0 maps each byte to
     * one char. A run too long for an int throws NumberFormatException, which readValueFromStream
     * catches.
     */
    private static int parseIntAfter(byte[] arr, int fromIndex) {
        for (int i = fromIndex; i < arr.length; i++) {
            byte current = arr[i];
            if (current == '\n') {
                break;
            }
            if (Character.isDigit(current)) {
                int j;
                for (j = i + 1; j < arr.length; j++) {
                    if (!Character.isDigit(arr[j])) {
                        break;
                    }
                }
                return Integer.parseInt(new String(arr, 0, i, j - i));
            }
        }
        return -1;
    }

    /**
     * Gets the system ActivityManager through a decoded service name and returns the memory
     * currently available, in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}
                , new byte[]{}));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Reads one decoded per-core file for each index below getCpuCoreCount, parses the leading
     * digits of its first 128 bytes and keeps the largest value. Content that doesn't start with
     * digits is skipped through NumberFormatException. A core count of -1 makes the loop run zero
     * times.
     */
    public static int getMaxCpuFreq() {
        int result = -1;
        try {
            int maxFreq = -1;
            for (int i = 0; i < DeviceInfo.getCpuCoreCount(); i++) {
                final String filename = StringDecoder.decode(new byte[]{}
                        , new byte[]{}) + i + StringDecoder.decode(new byte[]{}
                        , new byte[]{});
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        Integer freq = Integer.parseInt(new String(buffer, 0, endIndex));
                        if (freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (NumberFormatException e) {
                        // DO NOTHING
                    } finally {
                        stream.close();
                    }
                }
            }
            // The decoded key is looked up in a decoded file and scaled by 1024. If the key is
            // missing, readValueFromStream gives -1, and -1024 is not above -1, so maxFreq stays
            // -1.
            if (maxFreq == -1) {
                // Fallback when no per-core value could be read
                FileInputStream stream = new FileInputStream(StringDecoder.decode(new byte[]{}
                        , new byte[]{}));
                int freqBound;
                try {
                    freqBound = readValueFromStream(StringDecoder.decode(new byte[]{}
                            , new byte[]{}), stream);
                } finally {
                    stream.close();
                }
                if (freqBound * 1024 > maxFreq) {
                    maxFreq = freqBound * 1024;
                }
            }
            result = maxFreq;
        } catch (IOException e) {
            // DO NOTHING
        }
        // An IOException, including a missing fallback file, leaves result at -1.
        return result;
    }

    /**
     * When the line matches the decoded pattern, the text from index 2 on is parsed and 1 is
     * added, so a tail of "7" gives 8. A null or non-matching line gives -1.
     */
    private static int parseCpuCount(String cpuDesc) {
        if (cpuDesc != null && cpuDesc.matches(StringDecoder.decode(new byte[]{}
                , new byte[]{}))) {
            return Integer.valueOf(cpuDesc.substring(2)) + 1;
        }
        return -1;
    }

    /**
     * Reads only the first line of the file at location and hands it to parseCpuCount. A missing
     * or unreadable file gives -1.
     */
    private static int readCpuInfoFile(String location) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(location);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String cpuDesc = reader.readLine();
            reader.close();
            return parseCpuCount(cpuDesc);
        } catch (IOException e) {
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // DO NOTHING
                }
            }
        }
    }

    /**
     * Returns Build.MODEL, or an empty string when it is null.
     */
    public static String getModelOrEmpty() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        return model;
    }

    /**
     * Reads the whole decoded file but keeps only its last line. If that line contains the decoded
     * marker, returns the text after the first decoded separator. Otherwise, or when the file
     * can't be read, returns Build.HARDWARE.
     */
    public static String getHardware() {
        try {
            FileReader fr = new FileReader(StringDecoder.decode(new byte[]{}
                    , new byte[]{}));
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            String info = "";
            while ((line = br.readLine()) != null) {
                info = line;
            }
            if (info.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))) {
                String[] strArray = info.split(StringDecoder.decode(new byte[]{}
                        , new byte[]{}), 2);
                return strArray[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }

    /**
     * Parses the four characters at indices 2 to 5 as a number, so "xx6771abc" gives 6771. Strings
     * shorter than six characters, or a non-numeric slice, give -1.
     */
    private static int parseCpuModelNumber(String cpu) {
        if (cpu.length() > 5) {
            String model = cpu.substring(2, 6);
            try {
                int n = Integer.valueOf(model);
                return n;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns 1 on API level 10 and below without reading files. Otherwise tries two decoded files
     * through readCpuInfoFile, then counts the entries of a decoded directory accepted by
     * CPU_DIR_FILTER.
     */
    public static int getCpuCoreCount() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        int cpuCoreCount = -1;

        try {
            cpuCoreCount = readCpuInfoFile(StringDecoder.decode(new byte[]{}
                    , new byte[]{}));

            if (cpuCoreCount == -1) {
                cpuCoreCount = readCpuInfoFile(StringDecoder.decode(new byte[]{}
                        , new byte[]{}));
            }

            if (cpuCoreCount == -1) {
                // Count the matching directory entries as a last resort
                cpuCoreCount = new File(StringDecoder.decode(new byte[]{}
                        , new byte[]{})).listFiles(CPU_DIR_FILTER).length;
            }
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }

        // A SecurityException, or a NullPointerException such as listFiles returning null, leaves
        // the last assigned value, which is -1 when both files failed.
        return cpuCoreCount;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context context) {
        // From API 16 the total comes from ActivityManager in bytes. Older levels read a decoded
        // key from a decoded file and multiply by 1024L, so 2048000 becomes 2097152000 bytes. A
        // negative result means the value could not be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}
                    , new byte[]{}));
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        }

        // Fallback for older API levels
        long totalMemory = -1;
        try {
            FileInputStream stream = new FileInputStream(StringDecoder.decode(new byte[]{}
                    , new byte[]{}));
            try {
                totalMemory = readValueFromStream(StringDecoder.decode(new byte[]{}
                        , new byte[]{}), stream) * 1024L;
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMemory;
    }

    /**
     * Reads at most 1024 bytes in one read, so a key beyond that is not found. Walks the line
     * starts (index 0 or the byte after each newline), compares the bytes there with find one char
     * at a time, and on a full match parses the number after it. Returns -1 on no match, on a read
     * error, or on int overflow.
     */
    private static int readValueFromStream(String find, FileInputStream stream) {
        byte[] buf = new byte[1024];
        try {
            int length = stream.read(buf);
            outer_loop:
            for (int i = 0; i < length; i++) {
                if (buf[i] == '\n' || i == 0) {
                    if (buf[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int k = j - i;
                        // A mismatch abandons this line start and resumes the outer scan from the
                        // next byte.
                        if (buf[j] != find.charAt(k)) continue outer_loop;
                        if (k == find.length() - 1) {
                            return parseIntAfter(buf, j);
                        }
                    }
                }
            }
        } catch (IOException ex) {
        } catch (NumberFormatException ex) {
        }
        return -1;
    }

    /**
     * Converts total bytes to MB by dividing by 1048576, then buckets: up to 2000 MB is 0, up to
     * 3000 is 1, up to 4000 is 2, up to 6000 is 3, above that is 4. For example, 3500 MB gives 2.
     * A negative total divides to 0 or below and lands in 0.
     */
    private static int getMemoryLevel(Context context) {
        long totalMemoryMb = DeviceInfo.getTotalMemory(context) / 1048576L;
        if (totalMemoryMb <= 2000) {
            return 0;
        } else if (totalMemoryMb <= 3000) {
            return 1;
        } else if (totalMemoryMb <= 4000) {
            return 2;
        } else if (totalMemoryMb <= 6000) {
            return 3;
        }
        return 4;
    }

    /**
     * Accepts a name that starts with the decoded prefix and has only digits from index 3 onward.
     * A three-character name that passes the prefix test is accepted too.
     */
    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();

            if (path.startsWith(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * A match in the model lists wins outright. Otherwise memory tier 0 or 1 (3000 MB or less)
     * forces LEVEL_LOW. Then a CPU tier of 0 gives LOW, 2 or 3 gives HIGH, and 1 gives MIDDLE. For
     * example, 3500 MB with a generic CPU reading of 2400 gives memory 2 and CPU 2, so LEVEL_HIGH.
     */
    public static int getPerformanceLevel(Context context) {
        final int levelByList = getLevelFromModelList();
        if (levelByList >= 0) {
            return levelByList;
        }

        final int memoryLevel = getMemoryLevel(context);
        final int cpuLevel = getCpuLevel();

        //如果cup或内存是低的，就是低端机
        if (memoryLevel == LEVEL_LOW || memoryLevel == LEVEL_MIDDLE) {
            return LEVEL_LOW;
        } else if (cpuLevel == LEVEL_LOW) {
            return LEVEL_LOW;
        } else if (cpuLevel > LEVEL_MIDDLE) {
            return LEVEL_HIGH;
        }
        return LEVEL_MIDDLE;
    }

    /**
     * Exact-match lists read by getLevelFromModelList. As declared they are empty, so that lookup
     * gives LEVEL_UNKNOWN and the hardware path decides.
     */
    public static final String[] MIDDLE_MODELS = new String[]{
    };

    public static final String[] LOW_MODELS = new String[]{
    };

    public static final String[] HIGH_MODELS = new String[]{
    };

    /**
     * Checks HIGH, then MIDDLE, then LOW, so a model listed twice gets the higher level.
     */
    private static int getLevelFromModelList() {
        String model = DeviceInfo.getModelOrEmpty();

        for (String highModel : HIGH_MODELS) {
            if (highModel.equals(model)) {
                return DeviceInfo.LEVEL_HIGH;
            }
        }
        for (String middleModel : MIDDLE_MODELS) {
            if (middleModel.equals(model)) {
                return DeviceInfo.LEVEL_MIDDLE;
            }
        }
        for (String lowModel : LOW_MODELS) {
            if (lowModel.equals(model)) {
                return DeviceInfo.LEVEL_LOW;
            }
        }
        return DeviceInfo.LEVEL_UNKNOWN;
    }

    /**
     * Divides the highest frequency by 1024, so 2000000 becomes 1953, and dispatches on decoded
     * substrings of the hardware string to one of three tables. Other strings, including an empty
     * one, use generic bands: up to 1600 is low, up to 1950 is middle, above 2500 is 3, otherwise
     * high. A frequency of -1 becomes 0 and lands in low.
     */
    private static int getCpuLevel() {
        final String cpuHardware = DeviceInfo.getHardware();
        int freq = DeviceInfo.getMaxCpuFreq() / 1024;

        if (!TextUtils.isEmpty(cpuHardware)) {
            if (cpuHardware.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))
                    || cpuHardware.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))) {
                return levelByCpuVendorA(cpuHardware, freq);
            } else if (cpuHardware.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))
                    || cpuHardware.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))) {
                return levelByCpuVendorB(cpuHardware, freq);
            } else if (cpuHardware.contains(StringDecoder.decode(new byte[]{}
                    , new byte[]{}))) {
                return levelByCpuGeneration(cpuHardware, freq);
            }
        }
        if (freq <= 1600) {
            return DeviceInfo.LEVEL_LOW;
        } else if (freq <= 1950) {
            return DeviceInfo.LEVEL_MIDDLE;
        } else if (freq > 2500) {
            return 3;
        }

        return DeviceInfo.LEVEL_HIGH;
    }

    /**
     * With the decoded sub-marker present, the result is capped at LEVEL_MIDDLE. Otherwise bands
     * at 1600, 2000 and 2500 give 0 to 3.
     */
    private static int levelByCpuVendorA(String cpu, int freq) {
        if (cpu.contains(StringDecoder.decode(new byte[]{}
                , new byte[]{}))) {
            if (freq <= 1600) {
                return DeviceInfo.LEVEL_LOW;
            } else {
                return DeviceInfo.LEVEL_MIDDLE;
            }
        }
        if (freq <= 1600) {
            return DeviceInfo.LEVEL_LOW;
        } else if (freq <= 2000) {
            return DeviceInfo.LEVEL_MIDDLE;
        } else if (freq <= 2500) {
            return 2;
        }
        return 3;
    }

    /**
     * When the string starts with the decoded prefix, frequencies above 2000 fall through to
     * LEVEL_HIGH, so that branch never returns 3. Other strings get the full 0 to 3 bands.
     */
    private static int levelByCpuVendorB(String cpu, int freq) {
        if (cpu.startsWith(StringDecoder.decode(new byte[]{}
                , new byte[]{}))) {
            if (freq <= 1600) {
                return DeviceInfo.LEVEL_LOW;
            } else if (freq <= 2000) {
                return DeviceInfo.LEVEL_MIDDLE;
            }
        } else {
            if (freq <= 1600) {
                return DeviceInfo.LEVEL_LOW;
            } else if (freq <= 2000) {
                return DeviceInfo.LEVEL_MIDDLE;
            } else if (freq <= 2500) {
                return DeviceInfo.LEVEL_HIGH;
            }
            return 3;
        }
        return DeviceInfo.LEVEL_HIGH;
    }

    // 如果型号不能确定， 则根据CPU型号细分CPU的能力是属于高端还是低端
    private static int levelByCpuGeneration(String cpu, int freq) {
        // When no model number can be parsed, bands at 1600, 2200 and 2700 give 0 to 3.
        int modelNum = parseCpuModelNumber(cpu);
        if (modelNum == -1) {
            if (freq <= 1600) {
                return DeviceInfo.LEVEL_LOW;
            } else if (freq <= 2200) {
                return DeviceInfo.LEVEL_MIDDLE;
            } else if (freq <= 2700) {
                return DeviceInfo.LEVEL_HIGH;
            }
            return 3;
        }

        // Numbers below 6771 are capped at LEVEL_MIDDLE whatever the frequency.
        if (modelNum < 6771) {
            if (freq <= 1600) {
                return DeviceInfo.LEVEL_LOW;
            } else {
                return DeviceInfo.LEVEL_MIDDLE;
            }
        }

        // From 6771 up, bands at 1600, 1900 and 2500 give 0 to 3. For example, 6771 at 2000 gives
        // LEVEL_HIGH.
        if (freq <= 1600) {
            return DeviceInfo.LEVEL_LOW;
        } else if (freq <= 1900) {
            return DeviceInfo.LEVEL_MIDDLE;
        } else if (freq <= 2500) {
            return DeviceInfo.LEVEL_HIGH;
        }
        return 3;
    }
}
