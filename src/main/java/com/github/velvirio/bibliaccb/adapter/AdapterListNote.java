package com.github.velvirio.bibliaccb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;

import java.util.ArrayList;

/**
 * Custom Adapter para exibicao das anotacoes.
 */
public class AdapterListNote extends BaseAdapter {

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private ArrayList<Book> itens;

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication session;

    /**
     * The adapter keeps the caller's list reference without copying it. Changes to that list show
     * after notifyDataSetChanged.
     */
    public AdapterListNote(final Context context,
                           final ArrayList<Book> itens,
                           final SessionApplication session){

        // Atribui dados recebidos por parametro.
        this.session = session;
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // Retorna o total de itens da lista.
        return itens.size();
    }

    @Override
    public Book getItem(int position) {

        // Retorna objeto do itens pelo indice.
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Retorna a posicao.
        return position;
    }

    /**
     * Base da views de anotacao.
     *
     * @param position Indice de referencia do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View de anotacao atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Inicializa componentes da views pela instanciacao da classe fragment_card_notes.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_card_notes, null);
        // A new view is inflated per row and the recycled view is ignored, so no state carries
        // over between rows.
        TextView listFieldTitle = newView.findViewById(R.id.text_view_title);
        TextView listFieldDescription = newView.findViewById(R.id.text_view_content);
        TextView listFieldEdition = newView.findViewById(R.id.text_view_edition);

        // Campo de posicao.
        TextView textViewPosition = newView.findViewById(R.id.position);
        // The row index is written as text into the position view, for example "0" for the first
        // note.
        textViewPosition.setText(String.valueOf(position));

        // Pega anotacao pela posicao na lista.
        Book note = itens.get(position);

        // Titulo do card.
        listFieldTitle.setText(note.getName() + " " + note.getChapter() + "." + note.getVersicle());

        // Descricao.
        listFieldDescription.setText(note.getVersicleDescription());

        // Campo edicao.
        listFieldEdition.setText(note.getDescription());

        // Atualiza a fonte do texto dos campos com base nas configuracoes da APP.
        listFieldTitle.setTextSize(session.getFontSize() + 4);
        // The title is the base size plus 4, while description and edition both use the base. A
        // base of 16 gives 20, 16 and 16.
        listFieldDescription.setTextSize(session.getFontSize());
        listFieldEdition.setTextSize(session.getFontSize());

        // Verifica se deve usar o modo noturno.
        if(session.isInvertColor()){
            // In inverted mode the edition text keeps the layout colour. Only title and
            // description are changed.
            listFieldTitle.setTextColor(Color.BLACK);
            listFieldDescription.setTextColor(Color.WHITE);
            listFieldDescription.setBackgroundColor(Color.BLACK);
        }

        // All three fields get the session typeface only when one is set.
        if(session.getFontFamily() != null){
            listFieldTitle.setTypeface(session.getFontFamily());
            listFieldDescription.setTypeface(session.getFontFamily());
            listFieldEdition.setTypeface(session.getFontFamily());
        }

        // Retorna a view de anotacao;
        return newView;
    }
}
