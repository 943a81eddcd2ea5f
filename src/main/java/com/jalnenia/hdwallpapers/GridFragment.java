/*
 * Shows one album's photos in a grid. The album id and title arrive as newInstance arguments. Each
 * time the view is built, fetchPhotos requests the album's photo feed through the shared Volley
 * queue, parsePhotos turns the JSON into Wallpaper objects, and the adapter redraws from
 * photosList. A tap stores that list in AppController and starts ImageDetailActivity with the
 * tapped index and the album title, so the pager and the grid index the same list.
 */
package com.jalnenia.hdwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnenia.hdwallpapers.app.AppController;
import com.jalnenia.hdwallpapers.model.Wallpaper;
import com.jalnenia.hdwallpapers.ui.ImageDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The wallpapers of one album in a grid. A tap opens the pager at that wallpaper.
 */
public class GridFragment extends Fragment {

    /**
     * Tags this fragment's feed requests in the shared queue, so they can be cancelled together by
     * tag.
     */
    private static final String TAG = GridFragment.class.getSimpleName();

    private static final String ARG_ALBUM_ID = "album_id";
    private static final String ARG_ALBUM_TITLE = "album_title";

    /**
     * Keys that parsePhotos walks: feed.entry[], and in each entry
     * media$group.media$content[0].url, link[] of rel and href pairs, and gphoto$size.$t.
     */
    private static final String TAG_FEED = "feed";
    private static final String TAG_ENTRY = "entry";
    private static final String TAG_MEDIA_GROUP = "media$group";
    private static final String TAG_MEDIA_CONTENT = "media$content";
    private static final String TAG_IMG_URL = "url";
    private static final String TAG_SIZE = "gphoto$size";
    private static final String TAG_T = "$t";
    private static final String TAG_LINK = "link";
    private static final String TAG_REL = "rel";
    private static final String TAG_SELF = "self";
    private static final String TAG_HREF = "href";

    private String albumId;

    private String albumTitle;

    // replaced, never changed, once handed to the pager
    private ArrayList<Wallpaper> photosList = new ArrayList<Wallpaper>();

    private GridViewAdapter adapter;

    /**
     * Use this rather than the constructor: onCreate reads the id and title back from the
     * arguments bundle, which a bare constructor leaves unset.
     */
    public static GridFragment newInstance(String albumId, String albumTitle) {
        GridFragment f = new GridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALBUM_ID, albumId);
        args.putString(ARG_ALBUM_TITLE, albumTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getArguments().getString(ARG_ALBUM_ID);
        albumTitle = getArguments().getString(ARG_ALBUM_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_grid, container, false);
        // A new adapter for each view; it reads photosList when it draws, so a list fetched
        // earlier shows at once.
        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is set before the activity starts so it is in place when the pager
                // opens; position indexes into this same list.
                AppController.getInstance().setPhotosList(photosList);
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtra(ImageDetailActivity.KEY_EXTRA_IMAGE, position);
                intent.putExtra(ImageDetailActivity.KEY_EXTRA_SUBTITLE, albumTitle);
                startActivity(intent);
            }
        });
        // Runs on every view creation, so coming back to this fragment with a new view fetches the
        // album again.
        fetchPhotos();
        return gridView;
    }

    /**
     * Reads the album's photo feed into the grid.
     */
    private void fetchPhotos() {
        // With feed address F and album id 42 this asks for F/albumid/42?alt=json&kind=photo. The
        // address is read from preferences for each request, so a change saved in settings applies
        // to the next fetch.
        String url = AppController.getInstance().getPrefManger().getFeedUrl() + "/albumid/"
                + albumId + "?alt=json&kind=photo";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // gives no context for a toast and the grid view is gone.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // The field is replaced only after the whole parse succeeds; a
                            // JSONException keeps the previous list on screen.
                            photosList = parsePhotos(response);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), R.string.msg_unknown_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as the success path; a failed fetch leaves the grid as
                        // it was.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.msg_wall_fetch_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Builds a new list with one Wallpaper per feed entry, in feed order. Any missing key or wrong
     * type throws JSONException and discards the whole list, not just that entry.
     */
    private ArrayList<Wallpaper> parsePhotos(JSONObject response) throws JSONException {
        ArrayList<Wallpaper> photos = new ArrayList<Wallpaper>();
        JSONArray entries = response.getJSONObject(TAG_FEED).getJSONArray(TAG_ENTRY);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject photo = entries.getJSONObject(i);
            // Only the first media content entry's url is kept; it becomes the Wallpaper's getUrl,
            // which the grid loads as the thumbnail.
            String url = photo.getJSONObject(TAG_MEDIA_GROUP).getJSONArray(TAG_MEDIA_CONTENT)
                    .getJSONObject(0).getString(TAG_IMG_URL);
            String photoJson = null;
            JSONArray links = photo.getJSONArray(TAG_LINK);
            // Keeps the href of the last link whose rel is self; with no such link, photoJson
            // stays null.
            for (int j = 0; j < links.length(); j++) {
                if (TAG_SELF.equals(links.getJSONObject(j).getString(TAG_REL))) {
                    photoJson = links.getJSONObject(j).getString(TAG_HREF);
                }
            }
            // The size is kept as the raw $t text and is not parsed to a number here.
            String rawSize = photo.getJSONObject(TAG_SIZE).getString(TAG_T);
            // Each photo carries the album title as its category.
            photos.add(new Wallpaper(url, photoJson, rawSize, albumTitle));
        }
        return photos;
    }

    /**
     * Reads the outer photosList on every call, so notifyDataSetChanged after the field is
     * replaced is enough to redraw.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photosList.size();
        }

        @Override
        public Object getItem(int position) {
            return photosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; they hold only until the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item,
                        parent, false);
            }
            // The root of the grid_item layout is cast directly, so it must be a NetworkImageView.
            NetworkImageView thumbnail = (NetworkImageView) convertView;
            // A recycled view gets the new url here; the shared image loader serves it from its
            // memory cache when it is there.
            thumbnail.setImageUrl(photosList.get(position).getUrl(),
                    AppController.getInstance().getImageLoader());
            return thumbnail;
        }
    }
}
