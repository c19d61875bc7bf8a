/*
 * Shows a fixed menu of five account books and routes a tap on each one to its page. initViews
 * makes this fragment the list's click listener and hands the list built by loadBooks to
 * BookAdapter. onItemClick works only from the tapped position, so the order of entries in
 * loadBooks must match its switch cases one for one. BookAdapter draws each entry through a
 * ViewHolder cached on each row view.
 */
package com.garnevex.wallet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends ViewFragment implements AdapterView.OnItemClickListener {

    private ListView bookListView;
    private List<BookItem> bookList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View view) {

        bookListView = (ListView) view.findViewById(R.id.mybooks_listview);
        bookListView.setOnItemClickListener(this);
        // 加载记录
        bookList = loadBooks();

        // The adapter keeps a reference to bookList itself, not a copy.
        BookAdapter adapter = new BookAdapter(getActivity(), bookList);
        bookListView.setAdapter(adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mybooks_layout;
    }

    /**
     * 构建账本入口列表
     */
    public List<BookItem> loadBooks() {

        // Each call replaces the field with a fresh list and returns that same object. The entry
        // index is what onItemClick relies on: 0 coin book, 1 flow card book, 2 flow book, 3 bill
        // book, 4 the fragment page. Entries 2 and 4 share the flow book icon.
        bookList = new ArrayList<BookItem>();

        BookItem book1 = new BookItem();
        book1.setIcon(R.drawable.icon_coinbook);
        book1.setTitle("星币账本");
        book1.setDescription("星币去向详情，请点这里查询");
        bookList.add(book1);

        BookItem book2 = new BookItem();
        book2.setIcon(R.drawable.icon_flowcardbook);
        book2.setTitle("流量卡账本");
        book2.setDescription("流量卡的交易记录，请戳这里哦！");
        bookList.add(book2);

        BookItem book3 = new BookItem();
        book3.setIcon(R.drawable.icon_flowbook);
        book3.setTitle("流量账本");
        book3.setDescription("流量记录戳进来吧！");
        bookList.add(book3);

        BookItem book4 = new BookItem();
        book4.setIcon(R.drawable.phone_book_hdpi);
        book4.setTitle("话费账本");
        book4.setDescription("话费记录点击可以查看！");
        bookList.add(book4);

        BookItem book5 = new BookItem();
        book5.setIcon(R.drawable.icon_flowbook);
        book5.setTitle("碎片账本");
        book5.setDescription("碎片记录点击可以查看！");
        bookList.add(book5);

        return bookList;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is the row index, which equals the bookList index because the adapter maps rows
        // one to one. Each case calls lifecycleTracker.recordEvent with its own event constant,
        // then opens the matching route with Router.open(url, true).
        switch (position) {
            case 0: {
                lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_BILL_COIN, "");
                Router.open("com.garnevex.wallet://detail/coinbook", true);
                break;
            }
            case 1: {
                lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_BILL_FLOWCARD, "");
                Router.open("com.garnevex.wallet://detail/flowcardbook", true);
                break;
            }
            case 2: {
                lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_BILL_FLOWCARD_DATA, "");
                Router.open("com.garnevex.wallet://detail/flowbook", true);
                break;
            }
            case 3: {
                lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_BILL_RECHARGE, "");
                Router.open("com.garnevex.wallet://detail/billbook", true);
                break;
            }
            // The last entry records no event and opens AppConfig.FLOW_PAGE_URL instead of a
            // detail route.
            case 4: {
                Router.open(AppConfig.FLOW_PAGE_URL, true);
                break;
            }
            default:
                break;
        }
    }

    class BookAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<BookItem> items;

        /**
         * Caches the three child views of one row, so findViewById runs only when a row view is
         * first inflated.
         */
        class ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView contentView;
        }

        BookAdapter(Context context, List<BookItem> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, which is the long id that onItemClick receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means the ListView has no recycled row to reuse, so a row is
            // inflated and its holder is stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.mybooks_layout_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.my_books_images);

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.my_books_titles);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.my_books_content);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries the holder set when it was inflated; the cast
                // relies on every row of this adapter being built by the branch above.
                holder = (ViewHolder) convertView.getTag();
            }

            // The fields are rebound on every call, recycled or not, because a recycled view still
            // shows the data of the row it last displayed.
            holder.imageView.setImageResource(items.get(position).getIcon());
            holder.titleView.setText(items.get(position).getTitle());
            holder.contentView
                    .setText(items.get(position).getDescription());

            return convertView;
        }
    }
}
