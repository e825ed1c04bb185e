/*
 * Mutable holder for one contact's display name, phone string and optional photo bitmap, with a
 * reference to the ContactAdapter it was created for.
 */
package com.rensario.encchat.adapters;

import android.graphics.Bitmap;

public class ContactItem
{
    final ContactAdapter adapter;
    public String name;
    public String phone;
    public Bitmap photo;

    public ContactItem(ContactAdapter adapter,
                       String name,
                       String phone)
    {
        this.adapter=adapter;
        this.name=name;
        this.phone=phone;
    }

    /**
     * Same as the two-string form but also stores a photo; the other constructor leaves photo null
     * until setPhoto is called.
     */
    public ContactItem(ContactAdapter adapter,
                       String name,
                       String pos_mobile,
                       Bitmap photo)
    {
        this.adapter=adapter;
        this.name=name;
        this.phone=pos_mobile;
        this.photo=photo;
    }

    public String getName()
    {
        return name;
    }

    public void setPhoto(Bitmap photo)
    {
        this.photo=photo;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String pos_mobile)
    {
        this.phone=pos_mobile;
    }

    public Bitmap getPhoto()
    {
        return photo;
    }

    @Override
    public String toString()
    {
        // Puts name and phone inside braces; for example, name Ann and phone 555 give {Ann,555}.
        return "{"+name+","+phone+"}";
    }
}
