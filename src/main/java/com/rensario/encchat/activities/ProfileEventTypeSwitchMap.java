/*
 * A package-private class with no members and no behaviour.
 */
package com.rensario.encchat.activities;

class ProfileEventTypeSwitchMap
{

}
