/*
 * Dialog click handler that passes action code 0x3ea0002, together with the tag of the item view's
 * parent, to the grid's actionListener and then dismisses the dialog.
 */
package com.qihoo.padbrowser.view;

import android.content.DialogInterface;
import android.view.View;

class DeleteItemConfirmListener implements DialogInterface.OnClickListener
{
    final FrequentVisitGridView gridView;
    final View itemView;

    DeleteItemConfirmListener( FrequentVisitGridView grid, View view )
    {
        gridView = grid;
        itemView = view;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        if ( gridView.actionListener != null ) {
            // The tag is read from the parent, not from itemView, so itemView must already be
            // attached to a parent View.
            Object tag = ( (View) itemView.getParent( ) ).getTag( );
            gridView.actionListener.onAction( 0x3ea0002, tag );
            dialog.dismiss( );
        }
    }
}
