package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.HomeModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class HomeItemsAdapter extends RecyclerView.Adapter<HomeItemsAdapter.HomeItemHolder> {

    public List<HomeModel> homeModels;
    RecyclerViewClickListener itemListener;
    int row_index = -1;
    private Context context;

    public HomeItemsAdapter(List<HomeModel> homeModels, Context context, RecyclerViewClickListener itemListener) {
        this.homeModels = homeModels;
        this.itemListener = itemListener;
        this.context = context;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {

        final HomeModel homeModel = homeModels.get(position);
        holder.tvName.setText(homeModel.getName());
        MyTools.loadImage(holder.ivItem, "http://" + homeModel.getImage());
    }


    @Override
    public int getItemCount() {
        return homeModels.size();
    }

    public class HomeItemHolder extends RecyclerView.ViewHolder {

        ImageView ivItem;
        CustomTextView tvName;

        public HomeItemHolder(View itemView) {
            super(itemView);

            ivItem = (ImageView) itemView.findViewById(R.id.img_home_grid_item);
            tvName = (CustomTextView) itemView.findViewById(R.id.tv_home_grid_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item's
                    // position is unsettled, such as just after removal, so the listener can
                    // receive -1.
                    itemListener.recyclerViewListClicked(v, getAdapterPosition());
                }
            });
        }
    }
}
