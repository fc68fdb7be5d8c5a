/*
 * Persists string values, plus booleans, ints and longs in their text form, with one file per key
 * inside a single directory chosen on first use. Readers parse the file text back. They fall back
 * to a default when the file is absent, empty or unparsable. A value that begins with a
 * save-time-and-lifetime header expires: once past its lifetime, a read deletes the file and
 * returns null; before that, the header is cut off. Writers store the value exactly as given, so a
 * header exists only if the caller wrote one. One shared instance is kept, and later getInstance
 * calls ignore their argument.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 磁盘缓存：每个键的值保存在缓存目录中以键的 hashCode 命名的文件里
 */
public class DiskCache {

    /**
     * Subdirectory name created under the app's files directory or, failing that, its cache
     * directory.
     */
    private static final String CACHE_FILE_DIR_NAME = "AcmeCaches";
    private static DiskCache instance = null;

    public class FileStore {

        protected File directory;

        /**
         * Marks the key's file as just used before returning it; for a file that does not exist
         * yet, setLastModified has no effect and returns false.
         */
        private File touchFile(String key) {
            File file = keyFile(key);
            file.setLastModified(System.currentTimeMillis());
            return file;
        }

        private File keyFile(String key) {
            // Keys with equal hashCode values map to the same file name, e.g. "Aa" and "BB" both
            // give 2112, so they share one stored value.
            return new File(directory, ""+key.hashCode());
        }

        private void touch(File file) {
            file.setLastModified(System.currentTimeMillis());
        }

        private boolean removeKey(String key) {
            return touchFile(key).delete();
        }

        private FileStore(File directory) {
            this.directory = directory;
        }
    }

    private FileStore store;

    private DiskCache(File parent){
        // The directory may already exist; construction throws only when it is missing and mkdirs
        // fails.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + parent.getAbsolutePath());
        }
        store = new FileStore(parent);
    }

    /**
     * Once an instance exists, the context is ignored and the directory chosen earlier stays in
     * use.
     */
    public static DiskCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        // try the files directory first, then the cache directory
        File[] roots = {
            new File(context.getFilesDir(), CACHE_FILE_DIR_NAME),
            new File(context.getCacheDir(), CACHE_FILE_DIR_NAME)
        };

        // The first root that exists or can be created wins, so the cache directory is used only
        // when the files directory cannot be made.
        for (File root : roots) {
            if ((root.exists() || root.mkdirs())) {
                return DiskCache.getInstance(root);
            }
        }

        throw new RuntimeException("can't make dirs in all the application directories");
    }

    /**
     * The file argument matters only on the very first call; afterwards the existing instance is
     * returned regardless of it.
     */
    public static DiskCache getInstance(File file) {
        if (instance == null) {
            instance = new DiskCache(file);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String str = readValue(key);
        boolean result = defValue;
        // An absent, expired or empty value yields defValue; parseBoolean gives true only for
        // "true" in any letter case and false for any other text.
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Boolean.parseBoolean(str);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return result;
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        String str = readValue(key);
        int result = defValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Text such as "abc" or "3000000000" throws NumberFormatException, which is
                // logged, and defValue stays the result.
                result = Integer.parseInt(str);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return result;
    }

    public long getLong(String key,int defValue) {
        String str = readValue(key);
        // The int default is widened to long before any parse is attempted.
        long result = defValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Long.parseLong(str);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return result;
    }

    public String readValue(String key) {
        String result = null;
        boolean expired = false;
        File file = store.touchFile(key);

        // A missing file means the key was never written or has been removed.
        if (!file.exists()) {
            return null;
        }

        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(file));
            String line;
            StringBuilder b = new StringBuilder();
            while ((line = fileReader.readLine()) != null) {
                // readLine drops line terminators, so a value written across two lines "a" and "b"
                // reads back as "ab".
                b.append(line);
            }
            String val = b.toString();
            // Example: "0000000001000-60 abc" was saved at 1000 ms with a 60 second life, so it
            // counts as expired once the clock passes 61000 ms; before that, this returns "abc".
            if (ExpiryCodec.isExpired(val)) {
                expired = true;
            } else {
                result = ExpiryCodec.stripExpiry(val);
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
        } finally {
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Deletion happens only after the reader has been closed in the finally block above.
        if (expired) {
            remove(key);
        }
        return result;
    }

    public void writeValue(String key,String value) {
        File keyFile = store.keyFile(key);
        BufferedWriter fileWriter = null;
        try {
            // FileWriter truncates any existing content, so each write replaces the whole value
            // for the key.
            fileWriter = new BufferedWriter(new FileWriter(keyFile), 1024);
            fileWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    Logger.error(e.getMessage());
                }
            }
            // This runs even when the write failed, refreshing the modification time of whatever
            // file is there.
            store.touch(keyFile);
        }
    }

    public void putBoolean(String key, boolean value) {
        writeValue(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        writeValue(key, String.valueOf(value));
    }

    public void putLong(String key, long value) { writeValue(key,String.valueOf(value)); }

    public void putString(String key, String value) {
        writeValue(key, value);
    }

    /**
     * Removing a key that has no file has no effect, and the result of the delete is discarded.
     */
    public void remove(String key) {
        store.removeKey(key);
    }

    /**
     * A stored value may start with a header "<13-digit save time>-<lifetime in seconds> ".
     */
    private static class ExpiryCodec {

        private static String stripExpiry(String value) {
            // The cut uses the first space in the String, so "0000000001000-60 abc def" keeps "abc
            // def".
            return value != null && hasHeader(value.getBytes()) ? value.substring(value.indexOf(' ') + 1) : value;
        }

        private static byte[] copyOfRange(byte[] original, int from, int to) {
            int length = to - from;
            if (length < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[length];
            // Copies at most the bytes that remain after from; any positions past the end of
            // original stay zero.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, length));
            return copy;
        }

        private static String[] splitHeader(byte[] data) {
            if (hasHeader(data)) {
                // Returns the 13-digit save time and the lifetime digits between '-' and the first
                // space, e.g. "0000000001000" and "60".
                return new String[]{new String(copyOfRange(data, 0, 13)), new String(copyOfRange(data, 14, indexOf(data, ' ')))};
            }
            return null;
        }

        /**
         * The shortest header is 13 digits, '-', one lifetime digit and a space, which makes 16
         * bytes. Hence length > 15 and a space past index 14.
         */
        private static boolean hasHeader(byte[] data) {
            // The byte tests run before the regex, and the regex still rejects non-digits such as
            // "00000000010a0-60 x".
            return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14
                    && new String(data, 0, indexOf(data, ' ')).matches("[0-9]{13}-[0-9]+");
        }

        private static int indexOf(byte[] data, char c) {
            // Compares raw bytes with the char, which matches only single-byte characters such as
            // the space.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        private static boolean isExpired(String value) {
            return isExpiredData(value.getBytes());
        }

        private static boolean isExpiredData(byte[] data) {
            String[] parts = splitHeader(data);
            boolean expired = false;
            if (parts != null && parts.length == 2) {
                String saveTime = parts[0];
                // Leading zeros are stripped but one digit always remains, so "0000000000000"
                // becomes "0" rather than an empty string.
                while (saveTime.length() > 1 && saveTime.startsWith("0")) {
                    saveTime = saveTime.substring(1);
                }
                long savedAt = Long.valueOf(saveTime);
                long lifetime = Long.valueOf(parts[1]);
                // The lifetime is in seconds and the save time in milliseconds, hence the factor
                // 1000; the value stays live up to and including the exact expiry millisecond.
                if (System.currentTimeMillis() > savedAt + lifetime * 1000L) {
                    expired = true;
                }
            }
            return expired;
        }
    }
}
