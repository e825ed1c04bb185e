/*
 * Pairs one emoji code with its label and keeps the ChatContext passed in at construction.
 */
package com.rensario.encchat.emoji;

class EmojiDataEntry
{
    final ChatContext owner;
    public String code = "";
    public String label = "";

    public EmojiDataEntry(ChatContext chatContext, String code, String label)
    {
        owner = chatContext;
        this.code = code;
        this.label = label;
    }
}
