/*
 * Shows a news list and three recommended app icons on a page that takes every touch, all fed from
 * JSON. Once inflated it binds a NewsAdapter to the news ListView. On each "onResume" signal it
 * starts a NewsRefreshTask thread. It also either reloads icons whose images have not loaded or,
 * when there are none yet, starts a NewsLoader thread; that thread fetches the suggestion JSON
 * through a file cache and posts a RecommendationBuilder back to the main thread. Helpers parse
 * news items, build the store-specific feed URL, save and load news JSON in app-private storage,
 * and pick recommendations by weighted chance. suggestionUrl is read when NewsLoader runs, so it
 * needs setting before a resume signal.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import greendroid.widget.AsyncImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selverel.libs.net.FileDownloader;
import com.selverel.libs.signal.SignalBus;
import com.selverel.libs.util.FontLoader;
import com.selverel.libs.util.Md5Util;
import com.selverel.libs.widget.R;
import com.selverel.utils.AppContext;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FileUtils;

public class ModiPage extends FrameLayout implements SignalBus.SignalListener
{
    static final String TAG = ModiPage.class.getSimpleName();

    FrameLayout container;

    NewsAdapter newsSource;
    LinearLayout recommendationsView;

    Delegate delegate;

    /**
     * Icon side in pixels is the smaller of 8% of the longer screen side and 1.5 times
     * getDpiPerCm(). For example, a 1920 px screen gives 153.6 and a value of 100 gives 150, so
     * the size is 150 and recommendationPadding is 15.
     */
    int recommendationSize = (int) Math.min(
            DeviceInfo.getScreenMaxDimension() * 0.08,
            DeviceInfo.getDpiPerCm() * 1.5);
    int recommendationPadding = (int) (recommendationSize * 0.1);
    int itemLayoutWidth;

    Typeface titleTypeface, bodyTypeface;

    String appName;
    /**
     * Kept true exactly when premiumPackageName holds a non-empty name, by setPremiumPackageName.
     */
    boolean premiumEnabled;
    String premiumPackageName;
    String suggestionUrl;
    /**
     * Default feed host, replaced by setNewsHost; getNewsUrl reads it on every call.
     */
    String newsHost = "http://www.news-feed.example";
    int highlightColor, accentColor;

    /**
     * NewsLoader holds cacheLock for its whole cache read, so loaders started by successive resume
     * signals read the download cache one at a time.
     */
    Object dataLock, cacheLock;

    public ModiPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Devices reporting a memory class under 64 MB get WRAP_CONTENT item widths, all others
        // MATCH_PARENT.
        if (DeviceInfo.getMemoryClassMb() < 64)
            itemLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            itemLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        titleTypeface = FontLoader.getHeroTypeface();
        bodyTypeface = FontLoader.getHeroLightTypeface();

        appName = null;
        premiumEnabled = false;
        premiumPackageName = null;
        suggestionUrl = null;
        highlightColor = Color.LTGRAY;
        accentColor = Color.RED;

        dataLock = new Object();
        cacheLock = new Object();

        setBackgroundColor(0xEEFFFFFF);
    }

    /**
     * The page's parts are its children with the ids modipage_container, modipage_news and
     * modipage_recommendations.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        container = (FrameLayout) findViewById(R.id.modipage_container);
        recommendationsView = (LinearLayout) findViewById(R.id.modipage_recommendations);
        // newsSource and recommendationsView stay null until inflation finishes, and onSignal
        // checks them, so a resume signal before that starts no threads.
        newsSource = new NewsAdapter(this);
        ((ListView) findViewById(R.id.modipage_news)).setAdapter(newsSource);
    }

    /**
     * Returns the news items in array order, or an empty list for null or empty text. Each entry
     * needs string date, title and url keys, and the first malformed entry ends parsing with the
     * items read so far kept.
     */
    static ArrayList<NewsItem> parseRecommendations(String jsonStr)
    {
        ArrayList<NewsItem> news = new ArrayList<NewsItem>();
        if (!TextUtils.isEmpty(jsonStr))
        {
            try
            {
                JSONArray jsonNews = new JSONArray(jsonStr);
                int n = jsonNews.length();
                for (int i = 0; i < n; ++i)
                {
                    JSONObject jsonNewsItem = jsonNews.getJSONObject(i);
                    String date = jsonNewsItem.getString("date");
                    String title = jsonNewsItem.getString("title");
                    String url = jsonNewsItem.getString("url");
                    news.add(new NewsItem(date, title, url));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return news;
    }

    String getNewsUrl()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(newsHost).append("/news/mobile_");
        int store = AppContext.getInstance().storeType;
        // A storeType of 0 is treated as Google. Any other value must lie between 1 and the number
        // of store types, since it indexes storeIndices after subtracting one.
        if (store == 0)
        {
            store = AppContext.StoreType.GOOGLE;
        }
        // StoreMap gives 1 for Amazon and 2 for Samsung, and every other store falls back to the
        // android feed; an Amazon build, for example, ends the URL with mobile_amazon.json.
        switch (StoreMap.storeIndices[store - 1])
        {
        case 1:
            builder.append("amazon");
            break;
        case 2:
            builder.append("samsung");
            break;
        default:
            builder.append("android");
            break;
        }
        builder.append(".json");
        return builder.toString();
    }

    SharedPreferences getPreference()
    {
        return getContext().getSharedPreferences("modipage", Context.MODE_PRIVATE);
    }

    File getSaveDirectory()
    {
        return getContext().getDir("modipage", Context.MODE_PRIVATE);
    }

    /**
     * Writes the text as UTF-8 to news.json in the app-private modipage directory and returns
     * whether the write finished. Empty or null text returns false and leaves any saved file in
     * place.
     */
    final boolean saveNewsJson(String jsonStr)
    {
        OutputStreamWriter out = null;
        FileOutputStream fout = null;
        boolean ok = false;
        if (!TextUtils.isEmpty(jsonStr))
        {
            File dir = getSaveDirectory();
            if (dir.isDirectory())
            {
                File file = new File(dir, "news.json");
                if (file.exists())
                {
                    // The old file is removed first, so a failed write leaves no stale copy
                    // behind.
                    file.delete();
                }
                try
                {
                    fout = new FileOutputStream(file);
                    out = new OutputStreamWriter(fout, "UTF-8");
                    out.write(jsonStr);
                    ok = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The writer is closed before the stream so its buffered text is flushed;
                    // closeQuietly ignores nulls left by a failed open.
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(fout);
                }
                // A write that failed partway is deleted rather than kept half-written.
                if (!ok)
                {
                    file.delete();
                }
            }
        }
        return ok;
    }

    /**
     * Returns the saved news.json as UTF-8 text, or null when it does not exist or cannot be read.
     */
    final String loadNewsJson()
    {
        String jsonStr = null;
        File dir = getSaveDirectory();
        if (dir.isDirectory())
        {
            File file = new File(dir, "news.json");
            if (file.isFile())
            {
                FileInputStream fin = null;
                try
                {
                    fin = new FileInputStream(file);
                    jsonStr = IOUtils.toString(fin, "UTF-8");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    IOUtils.closeQuietly(fin);
                }
            }
        }
        return jsonStr;
    }

    /**
     * Picks three array positions at random, each with chance proportional to its weight. A chosen
     * entry's weight is zeroed and taken off the total so later draws favour the rest. Negative
     * weights count as zero, and an entry without a numeric weight key throws JSONException.
     */
    static int[] pickWeightedIndices(JSONArray jsonArray) throws JSONException
    {
        int n = jsonArray.length();
        double[] weights = new double[n];
        double totalWeight = 0.0;
        for (int i = 0; i < n; ++i)
        {
            JSONObject jsonRecommendation = jsonArray.getJSONObject(i);
            double weight = jsonRecommendation.getDouble("weight");
            weights[i] = weight < 0.0 ? 0.0 : weight;
            totalWeight += weights[i];
        }

        // When the weights sum to under 0.01, every entry gets weight 1 and the draw becomes
        // uniform.
        if (totalWeight < 0.01)
        {
            totalWeight = 0.0;
            for (int i = 0; i < n; ++i)
            {
                weights[i] = 1.0;
                totalWeight += weights[i];
            }
        }

        int[] indices = new int[3];
        for (int i = 0; i < 3; ++i)
        {
            // Stays 0 when the scan ends without r reaching zero or below.
            int index = 0;
            // Roulette draw example: weights 2, 1, 1 give a total of 4. r = 2.5 drops to 0.5, then
            // to -0.5 at position 1, which is picked, leaving weights 2, 0, 1 and a total of 3.
            double r = Math.random() * totalWeight;
            for (int j = 0; j < n; ++j)
            {
                r -= weights[j];
                if (r <= 0.0)
                {
                    index = j;
                    totalWeight -= weights[j];
                    weights[j] = 0.0;
                    break;
                }
            }
            indices[i] = index;
        }

        return indices;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }

    public void setHighlightColor(int color)
    {
        highlightColor = color;
    }

    /**
     * Null or empty disables the premium option and clears the name.
     */
    public void setPremiumPackageName(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            premiumEnabled = false;
            premiumPackageName = null;
        }
        else
        {
            premiumEnabled = true;
            premiumPackageName = packageName;
        }
    }

    public void setSuggestionURL(String suggestionURL)
    {
        this.suggestionUrl = suggestionURL;
    }

    /**
     * The news feed is read from newsHost + "/news/mobile_<store>.json".
     */
    public void setNewsHost(String newsHost)
    {
        this.newsHost = newsHost;
    }

    public FrameLayout.LayoutParams getDefaultLayoutParams()
    {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returning true claims every touch that reaches the page, so it does not pass through to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // consume touch events
        return true;
    }

    /**
     * Returns the modipage folder under the app cache directory, creating it if needed; a failed
     * mkdirs is not reported.
     */
    public static File getCacheDir()
    {
        File app = FileUtils.getAppCacheDir();
        final String dirname = "modipage";
        File cache = new File(app, dirname);
        if (!cache.exists())
        {
            cache.mkdirs();
        }

        return cache;
    }

    public static File getDownloadCacheDir()
    {
        File downloads = new File(getCacheDir(), "downloads");
        if (!downloads.exists())
        {
            downloads.mkdirs();
        }
        return downloads;
    }

    /**
     * Fetches url through FileDownloader into the download cache and returns its trimmed UTF-8
     * text. It returns null for an empty url, a missing file, or a MalformedURLException,
     * IOException or NullPointerException.
     */
    public static String readCachedUrl(String url)
    {
        String fileStr = null;
        if (!TextUtils.isEmpty(url))
        {
            // The cache file is named by the MD5 hex of the url, so each url maps to one fixed
            // file.
            String fileName = Md5Util.md5Hex(url);
            String localUrlStr = "file://" + new File(getDownloadCacheDir(), fileName).getAbsolutePath();
            InputStream in = null;
            try
            {
                String localPathStr = FileDownloader.download(localUrlStr, url);
                // When download returns null, the path comes from FileDownloader.toLocalPath for
                // the same file URL, and the existence check below decides the result.
                if (localPathStr == null)
                {
                    localPathStr = FileDownloader.toLocalPath(localUrlStr);
                }
                File file = new File(localPathStr);
                if (!file.exists())
                {
                    return null;
                }
                fileStr = org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
                fileStr = fileStr.trim();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            finally
            {
                IOUtils.closeQuietly(in);
            }
        }
        return fileStr;
    }

    public static void trackRecommendationClick(String name)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        com.a.a.a_2.a("modipage_recommandation_clicked", params);
    }

    /**
     * Only the "onResume" signal is handled; each one starts a news refresh thread and then sees
     * to the recommendation icons.
     */
    @Override
    public void onSignal(Object sender, Comparable<?> signal, Object[] args)
    {
        if (signal.equals("onResume"))
        {
            if (newsSource != null)
            {
                if (newsSource != null)
                {
                    new Thread(new NewsRefreshTask(this)).start();
                }
            }

            if (recommendationsView != null)
            {
                int n = recommendationsView.getChildCount();
                if (n > 0)
                {
                    for (int i = 0; i < n; ++i)
                    {
                        // The cast requires recommendationsView to hold only the AsyncImageView
                        // icons that RecommendationBuilder adds.
                        AsyncImageView icon =
                                (AsyncImageView) recommendationsView.getChildAt(i);
                        if (!icon.isLoaded())
                        {
                            // try load recommended apps icon again
                            icon.reload();
                        }
                    }
                }
                else
                {
                    if (recommendationsView != null)
                    {
                        // With no icons yet, a NewsLoader thread fetches the suggestion JSON and
                        // posts the icon build back to the main thread.
                        new Thread(new NewsLoader(this)).start();
                    }
                }
            }
        }
    }

    public static interface Delegate
    {
    }
}
