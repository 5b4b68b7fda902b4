package probing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ProbeStrategy {

    class Probe {
        String url;
        // sum of previous weight
        public int score;
        public HostSelector.HistoryEntry historyEntry;
        Connection connection;
        // position in time when connection succeeded
        public int order;
        // index at which the probe was launched
        public int attempt;
    }

    // Points to the owning host selector
    protected final HostSelector owner;

    protected Probe probes[];
    protected boolean connected = false;
    Probe winner;

    ProbeStrategy(HostSelector owner) {
        this.owner = owner;
    }

    public void sortProbes() {
        // sort items of 'urls' in probes array according to score, which is based on history value
        String[] reqUrls = owner.urls;
        List<Probe> probesList = new ArrayList<>();

        for (String url : reqUrls) {
            Probe probe = new Probe();
            probe.url = url;
            probe.score = owner.sumWeights(url);
            probe.historyEntry = owner.addHistoryEntry(url);
            probesList.add(probe);
        }

        // Sort probes in the descending order of score
        Collections.sort(probesList, new Comparator<Probe>() {
            @Override
            public int compare(Probe o1, Probe o2) {
                return compareByScore(o1, o2);
            }

            public int compareByScore(Probe o1, Probe o2) {
                int scoreDiff = o1.score - o2.score;
                if (scoreDiff > 0) {
                    return -1;
                } else if (scoreDiff < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        probes = new Probe[reqUrls.length];
        probesList.toArray(probes);
    }

    protected void onAllProbesFinished() {
        int failedProbes = 0;
        for (int i = 0; i < probes.length; i++) {
            Probe probe = probes[i];
            if (probe != null && probe.connection != null
                    && (probe.connection.getState() == Connection.State.CLOSED
                    || probe.connection.getState() == Connection.State.FAILED
            )) {
                failedProbes++;
            }
        }
        if (failedProbes == probes.length) {
            owner.onStrategyExhausted(this);
        }
    }


    abstract String getName();
}
