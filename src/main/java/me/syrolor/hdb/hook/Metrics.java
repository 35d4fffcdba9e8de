package me.syrolor.hdb.hook;

import java.util.concurrent.Callable;

import org.bstats.charts.CustomChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The charts of the plug-in, handed on to bStats.
 */
public class Metrics {

    /**
     * The plug-in's bStats service id. The code held none: put the id bStats gives the plug-in here.
     */
    private static final int SERVICE_ID = 0;

    private final org.bstats.bukkit.Metrics metrics;

    public Metrics(JavaPlugin plugin) {
        metrics = new org.bstats.bukkit.Metrics(plugin, SERVICE_ID);
    }

    public void addCustomChart(CustomChart chart) {
        metrics.addCustomChart(chart);
    }

    public static class SingleLineChart extends org.bstats.charts.SingleLineChart {
        public SingleLineChart(String chartId, Callable<Integer> callable) {
            super(chartId, callable);
        }
    }

    public static class SimplePie extends org.bstats.charts.SimplePie {
        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId, callable);
        }
    }
}
