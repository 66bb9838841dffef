/*
 * Shows each tag from a nullable list as a tag_item row with its title and, if a color string is
 * given, that text color. A tap on a row calls the callback with that row's tag. A null list
 * counts as empty.
 */
package gr.melmeria.melmeriaApp.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.melmeria.melmeriaApp.R
import gr.melmeria.melmeriaApp.models.ArticleTagDetails

class HorizontalAdapter (private val tagList : List<ArticleTagDetails>?,
                         private val onItemClick: (item: ArticleTagDetails) -> Unit,
                         private val textColor: String?) :
    RecyclerView.Adapter<HorizontalAdapter.MyViewHolder>(){
    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tag: TextView = itemView.findViewById(R.id.tag)

        fun bindTags(tags: ArticleTagDetails, textColor:String?){
            tag.setText(tags.title)
           if (textColor != null){
               // Color.parseColor throws on a string it cannot parse. A null color leaves the
               // layout's own text color.
               tag.setTextColor(Color.parseColor(textColor))
           }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.tag_item,parent,false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        tagList?.let {
            val item = tagList[position]
            holder.bindTags(item,textColor)
            // The listener is set again on every bind, so a recycled view reports the item now at
            // this position.
            holder.itemView.setOnClickListener {
                onItemClick(item)
            }
        }

    }

    override fun getItemCount(): Int {
        // With a null list the count is zero, so onBindViewHolder is never called.
        return tagList?.size ?: 0
    }


}
