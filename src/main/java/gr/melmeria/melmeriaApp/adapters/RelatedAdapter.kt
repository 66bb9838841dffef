/*
 * Lists related articles by title in list_item_related rows, from a nullable list. A tap on a row
 * calls the callback with that article. Every row but the last shows its divider view, and a null
 * list gives no rows.
 */
package gr.melmeria.melmeriaApp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.melmeria.melmeriaApp.R
import gr.melmeria.melmeriaApp.models.ArticleTagDetails

class RelatedAdapter(private val relatedList: List<ArticleTagDetails>?, private val onItemClick: (item: ArticleTagDetails) -> Unit) :
    RecyclerView.Adapter<RelatedAdapter.MyViewHolder>(){
    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var title : TextView = itemView.findViewById(R.id.title_news)
        var line : View = itemView.findViewById(R.id.line)
        fun bindRelated(related: ArticleTagDetails) {
            title.text = related.articleTitle
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedAdapter.MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_related, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        relatedList?.let {
            val item = relatedList[position]
            holder.bindRelated(item)
            holder.itemView.setOnClickListener {
                onItemClick(item)
            }
            // lastIndex is size minus one. With three items, position 2 hides the line and
            // positions 0 and 1 show it. Both branches set visibility because recycled holders
            // keep the last value.
            if (relatedList.lastIndex == position) {
                holder.line.visibility =  View.INVISIBLE
            } else holder.line.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return relatedList?.size ?: 0
    }
}
