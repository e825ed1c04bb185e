/*
 * Opens ComposeFragment as a forward of the displayed message, passing its id and whether the
 * fragment reports it readable.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class ForwardClickListener
  implements View.OnClickListener
{
  final MessageDetailFragment fragment;
  
  ForwardClickListener(MessageDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.fragment, ComposeFragment.class);
    boolean readable = this.fragment.isReadable();
    intent.putExtra("message_id", this.fragment.currentId);
    intent.putExtra("readable", readable);
    intent.putExtra("type", "FORWARD");
    this.fragment.startActivity(intent);
  }
}
