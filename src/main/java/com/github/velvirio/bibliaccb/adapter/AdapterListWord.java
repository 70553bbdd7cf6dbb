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
import com.github.velvirio.bibliaccb.model.Word;

import java.util.List;

/**
 * Custom Adapter para exibicao das palavras.
 */
public class AdapterListWord extends BaseAdapter {

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private List<Word> itens;

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication sessionApp;

    // Contexto.
    private Context mContext;

    /**
     * Book names indexed by book ordination. The title lookup requires this list's order to match
     * the ordination values, so ordination 0 is the first name.
     */
    private List<String> books;

    /**
     * The adapter keeps the caller's list references and does not copy them.
     */
    public AdapterListWord(final Context context,
                           final List<Word> itens,
                           final List<String> books,
                           final SessionApplication sessionApp){

        // Atribui dados recebidos por parametro.
        mContext = context;
        this.sessionApp = sessionApp;
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
        this.books = books;
    }

    /**
     * This only swaps the reference. The caller must still call notifyDataSetChanged.
     */
    public void setItens(final List<Word> itens){

        // Atualiza lista de itens.
        this.itens = itens;
    }

    @Override
    public int getCount() {

        // Retorna o total de itens da lista.
        return itens.size();
    }

    @Override
    public Word getItem(int position) {

        // Retorna objeto do itens pelo indice.
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Retorna a posicao.
        return position;
    }

    /**
     * Base da views de palavra.
     *
     * @param position Indice de referencia do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View de palavra atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Inicializa componentes da views pela instanciacao da classe fragment_word.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_word, null);
        // A new view is inflated per row and the recycled view is ignored, so styling does not
        // leak between rows.
        TextView listFieldTitle = newView.findViewById(R.id.text_view_title);
        TextView listFieldDescription = newView.findViewById(R.id.text_view_content);
        TextView listFieldDate = newView.findViewById(R.id.text_view_date);

        // Campo de posicao.
        TextView textViewPosition = newView.findViewById(R.id.position);

        // Pega palavra pela posicao na lista.
        Word word = itens.get(position);

        // Titulo do card.
        String title = books.get(word.getBookOrdination()) + " " + word.getChapter() + ":" + word.getVersicleFrom() + "-" + word.getVersicleTo();
        // The title reads "<book> <chapter>:<from>-<to>", for example "Genesis 1:1-3". books.get
        // throws if the ordination is outside the list.
        listFieldTitle.setText(title);

        // Descricao.
        listFieldDescription.setText(word.getMessage());

        // Campo data de envio.
        listFieldDate.setText(word.getSentDate());

        // Adiciona posicao na TextView.
        textViewPosition.setText(String.valueOf(position));

        // Atualiza a fonte do texto dos campos com base nas configuracoes da APP.
        listFieldTitle.setTextSize(sessionApp.getFontSize() + 4);
        // The title is the base size plus 4, the description the base, and the date the base minus
        // 4. A base of 16 gives 20, 16 and 12.
        listFieldDescription.setTextSize(sessionApp.getFontSize());
        listFieldDate.setTextSize(sessionApp.getFontSize() - 4);

        // Verifica se deve usar o modo noturno.
        if(sessionApp.isInvertColor()){
            // In inverted mode only the description gets a black background with white text. Title
            // and date become black.
            listFieldTitle.setTextColor(Color.BLACK);
            listFieldDate.setTextColor(Color.BLACK);
            listFieldDescription.setTextColor(Color.WHITE);
            listFieldDescription.setBackgroundColor(Color.BLACK);
        }

        // All three fields get the session typeface only when one is set.
        if(sessionApp.getFontFamily() != null){
            listFieldTitle.setTypeface(sessionApp.getFontFamily());
            listFieldDescription.setTypeface(sessionApp.getFontFamily());
            listFieldDate.setTypeface(sessionApp.getFontFamily());
        }

        // Retorna a view de palavra;
        return newView;
    }
}
