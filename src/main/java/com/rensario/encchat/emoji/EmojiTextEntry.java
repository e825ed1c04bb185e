/*
 * Pairs one emoji code with its label and keeps the ContactNameFormatter passed in at
 * construction.
 */
package com.rensario.encchat.emoji;

class EmojiTextEntry
{
    final ContactNameFormatter owner;
    public String code = "";
    public String label = "";

    public EmojiTextEntry(ContactNameFormatter formatter, String code, String label)
    {
        owner = formatter;
        this.code = code;
        this.label = label;
    }
}
