package com.github.velvirio.bibliaccb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.operation.VersicleOperations;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Custom Adapter para exibição de mensagens no ListView.
 */
public class AdapterListMessage extends BaseAdapter {

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private List<Message> itens;

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication session;

    // Classe usada para facilitar e controlar acoes nos versiculos.
    private VersicleOperations versicleOperations;

    /**
     * The adapter keeps the caller's list reference and does not copy it, so items later added to
     * that list appear once the caller calls notifyDataSetChanged.
     */
    public AdapterListMessage(final Context context,
                              final List<Message> itens,
                              final SessionApplication session,
                              final Activity activity) {

        // Inicializa metodos de versiculos.
        versicleOperations = new VersicleOperations(session, activity);

        // Atribui dados recebidos por parametro.
        this.session = session;
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * This only swaps the reference. The caller must still call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setItens(final List<Message> itens) {

        // Atualiza lista de itens.
        this.itens = itens;
    }

    @Override
    public int getCount() {

        // Retorna o total de itens da lista.
        return this.itens.size();
    }

    @Override
    public Message getItem(int position) {

        // Retorna objeto do itens pelo indice.
        return this.itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Retorna a posicao.
        return position;
    }

    /**
     * Base da views de mensagem.
     *
     * @param position Indice de referencia do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View de mensagem atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Inicializa componentes da views pela instanciacao de mensagem.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_message, null);
        // A fresh view is inflated for every row and the recycled view argument is ignored.
        // Styling cannot leak from a previous row, so each conditional below needs only its "on"
        // branch.
        TextView textViewTitle  = newView.findViewById(R.id.text_view_title);
        TextView textViewContent  = newView.findViewById(R.id.text_view_content);
        TextView textViewDate  = newView.findViewById(R.id.text_view_date);
        TextView textViewType  = newView.findViewById(R.id.text_view_type);

        // Pega mensagem pela posicao na lista.
        Message message = itens.get(position);

        // Remove a borda da mensagem caso ja tenha sido lida.
        if(message.isRead()){
            // Read messages lose the card border through a stroke width of 0. Unread ones keep the
            // stroke from the layout.
            MaterialCardView cardViewMessage = newView.findViewById(R.id.card_view);
            cardViewMessage.setStrokeWidth(0);
        }

        // Verifica se a mensagem eh de atualizacao de versiculo, o mesmo eh tratado de forma diferente.
        // Caso seja atualizacao, devemos conter o nome do livro e a descricao do versiculo.
        // Caso nao seja atualizacao, seguir a logica de renderizacao de mensagens.
        if(message.getType() == 1) {

            // Cria objeto de versiculo conforme a mensagem recebida.
            Book book = versicleOperations.getVersicleByMessage(message);

            // For type 1 the title reads "<book name> <chapter>.<versicle>", for example "Genesis
            // 1.3". The content is the versicle text set as plain text.
            textViewTitle.setText(book.getName() + " " + message.getChapter() + "." + message.getVersicle());
            textViewContent.setText(book.getVersicleDescription());
            textViewDate.setText(message.getDate());
        }else{
            textViewTitle.setText(message.getTitle());
            // Only non-type-1 descriptions are parsed as HTML, so their tags are rendered and not
            // shown literally.
            textViewContent.setText(Html.fromHtml(message.getDescription()));
            textViewDate.setText(message.getDate());
        }

        // The numeric type is also written as text into its own view, for example "1" for a
        // versicle update.
        textViewType.setText(String.valueOf(message.getType()));

        // Atualiza a fonte do texto dos campos com base nas configuracoes da APP.
        textViewTitle.setTextSize(session.getFontSize() + 4);
        // Sizes are relative to the session base size in sp. The title is 4 above it and the date
        // 4 below, so a base of 16 gives 20, 16 and 12.
        textViewContent.setTextSize(session.getFontSize());
        textViewDate.setTextSize(session.getFontSize() - 4);

        // Verifica se deve usar o modo noturno.
        if(session.isInvertColor()){
            // In inverted mode only the content gets a black background with white text. Title and
            // date are forced to black text.
            textViewTitle.setTextColor(Color.BLACK);
            textViewDate.setTextColor(Color.BLACK);
            textViewContent.setTextColor(Color.WHITE);
            textViewContent.setBackgroundColor(Color.BLACK);
        }

        // A typeface is applied only when the session has one. Otherwise the layout's typeface
        // stays.
        if(session.getFontFamily() != null){
            textViewTitle.setTypeface(session.getFontFamily());
            textViewContent.setTypeface(session.getFontFamily());
            textViewDate.setTypeface(session.getFontFamily());
        }

        // Retorna a view da mensagem;
        return newView;
    }
}
