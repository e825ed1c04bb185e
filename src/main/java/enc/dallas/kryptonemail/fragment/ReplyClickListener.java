/*
 * Opens ComposeFragment as a reply to the displayed message, passing only its id and the REPLY
 * type; unlike forwarding, no readable flag is sent.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class ReplyClickListener
  implements View.OnClickListener
{
  final MessageDetailFragment fragment;
  
  ReplyClickListener(MessageDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.fragment, ComposeFragment.class);
    intent.putExtra("message_id", this.fragment.currentId);
    intent.putExtra("type", "REPLY");
    this.fragment.startActivity(intent);
  }
}
