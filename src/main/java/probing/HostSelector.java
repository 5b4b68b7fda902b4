/*
 * Keeps a short history of weights per endpoint URL, stored as encrypted JSON, and on each start
 * call picks a probing strategy that orders the URLs by summed weight and opens connections to
 * them. The strategy reads urls, calls sumWeights and addHistoryEntry for each URL, sets the new
 * entry's weight and calls saveHistory. It reports back through onProbeSuccess or
 * onStrategyExhausted, which reach the listener only while that strategy is still the active one.
 */
package probing;

import androidx.collection.ArrayMap;

import com.appsflyer.LogTools;
import okhttp3.Response;

import decoder.StringDecoder;
import util.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reorders endpoints according to their past performance and tries to connect to them.
 */
public class HostSelector {

    /**
     * Each URL keeps at most ten entries; addHistoryEntry drops the oldest when an eleventh is
     * appended.
     */
    private static final int MAX_ENTRIES_PER_KEY = 10;
    /**
     * 5 * 60 * 1000 = 300000 ms, the minimum gap between two parallel probing runs after the
     * first.
     */
    private static final long RESET_INTERVAL_MS = 5 * 60 * 1000;

    private long lastResetTime = 0;
    /**
     * Cleared by the first start call, which always uses ParallelStrategy whatever lastResetTime
     * holds.
     */
    private boolean firstRun = true;

    private static HostSelector instance;

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * The first five-minute window counts from creation; loading history here lets sumWeights see
     * stored weights.
     */
    protected HostSelector() {
        lastResetTime = System.currentTimeMillis();
        loadHistory();
    }

    /**
     * One entry is added per URL on each start; its weight stays 0 unless a strategy sets it.
     */
    public static class HistoryEntry {
        public int weight;

        public void setWeight(int w) {
            weight = w;
        }
    }

    private final Map<String, List<HistoryEntry>> history = new ArrayMap<>();
    private ProbeStrategy activeStrategy;
    /**
     * Package-visible because ProbeStrategy.sortProbes reads owner.urls to build its probes.
     */
    String[] urls;
    private Listener listener;

    public interface Listener {
        void onSuccess(Connection connection, Response response);

        void onFailure();
    }


    /**
     * Unknown URLs give 0 and null entries are skipped; for stored weights 0, 5 and 2 the sum is
     * 7, which ProbeStrategy uses as the sort score.
     */
    public int sumWeights(String url) {
        // sums the weights of the history entries stored for the url
        if (!history.containsKey(url)) return 0;
        List<HistoryEntry> entries = history.get(url);
        if (entries == null) {
            return 0;
        }

        int sum = 0;
        for (HistoryEntry entry : entries) {
            if (entry == null) continue;
            sum += entry.weight;
        }
        return sum;
    }

    public void init() {
    }

    /**
     * Returns the singleton instance.
     */
    public static HostSelector getInstance() {
        if (instance == null) {
            instance = new HostSelector();
        }
        return instance;
    }

    private void loadHistory() {
        // takes the history entries from persistent storage and puts them into history
        String json = AppUtils.getDecryptedString(
                com.appsflyer.AppContext.get(),
                StringDecoder.decode(new byte[]{}, ""), "");
        try {
            // The stored value must be a JSON object mapping each URL to an array of integers; if
            // it fails to parse, the exception is caught and history stays as it was.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                List<HistoryEntry> historyEntries = new LinkedList<>();
                // The key is registered before its array is read, so a URL whose value is not an
                // array still gets an empty list.
                history.put(key, historyEntries);
                JSONArray jsonArray = jsonObject.optJSONArray(key);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HistoryEntry historyEntry = new HistoryEntry();
                        int weightVal = jsonArray.optInt(i, 0);
                        historyEntry.setWeight(weightVal);
                        historyEntries.add(historyEntry);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveHistory() {
        // takes the history entries from history and saves them in persistent storage
        try {
            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, List<HistoryEntry>> entry : history.entrySet()) {
                String key = entry.getKey();
                JSONArray jsonArray = new JSONArray();
                List<HistoryEntry> historyEntries = entry.getValue();
                for (HistoryEntry historyEntry : historyEntries) {
                    // Only the weight is persisted, in list order, matching the arrays loadHistory
                    // reads back.
                    jsonArray.put(historyEntry.weight);
                }

                jsonObject.put(key, jsonArray);
            }

            String json = jsonObject.toString();


            AppUtils.putEncryptedString(
                    com.appsflyer.AppContext.get(),
                    StringDecoder.decode(new byte[]{}, ""), json);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    HistoryEntry addHistoryEntry(String url) {
        HistoryEntry entry = new HistoryEntry();
        List<HistoryEntry> entries;
        if (!history.containsKey(url)) {
            entries = new LinkedList<>();
            history.put(url, entries);
        } else {
            entries = history.get(url);
        }

        // Adding before trimming keeps ten entries: with ten stored, the eleventh makes the size
        // 11, so the oldest at index 0 is removed.
        entries.add(entry);
        if (entries.size() > MAX_ENTRIES_PER_KEY) {
            entries.remove(0);
        }

        return entry;
    }


    /**
     * The earlier strategy is not stopped here; its later callbacks are dropped by the identity
     * checks in onProbeSuccess and onStrategyExhausted.
     */
    public void start(String urls[], Listener listener) {
        this.listener = listener;
        this.urls = urls;
        if (firstRun) {
            firstRun = false;
            // If it's the very first time, use ParallelStrategy
            activeStrategy = new ParallelStrategy(this);
        } else {
            if (System.currentTimeMillis() - lastResetTime > RESET_INTERVAL_MS) {
                // Every 5 minutes use ParallelStrategy once more
                activeStrategy = new ParallelStrategy(this);
                lastResetTime = System.currentTimeMillis();
            } else {
                // Otherwise, within the 5 minutes use SequentialStrategy
                activeStrategy = new SequentialStrategy(this);
            }
        }
        // Both strategies open connections inside sortProbes, so probing begins with this call.
        activeStrategy.sortProbes();
    }

    /** Called by the strategy when a probe has connected. */
    public void onProbeSuccess(
            ProbeStrategy probeStrategy, Connection connection, Response response) {
        if (activeStrategy != probeStrategy) {
            return;
        }
        LogTools.d(TAG,
                probeStrategy.getName() + StringDecoder.decode(new byte[]{}, "") + probeStrategy.winner.url);
        if (listener != null) {
            listener.onSuccess(connection, response);
        }
    }

    /** Called by the strategy when all of its probes have failed. */
    public void onStrategyExhausted(ProbeStrategy probeStrategy) {
        if (activeStrategy != probeStrategy) {
            return;
        }
        if (listener != null) {
            listener.onFailure();
        }
    }

}
