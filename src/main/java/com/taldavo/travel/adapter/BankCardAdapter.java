/*
 * Shows each bank card as one line with the bank name, followed by the last four digits of the
 * card number when the number has more than four characters.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavo.travel.R;
import com.taldavo.travel.model.Bank;

import java.util.List;

/**
 * 银行卡列表
 */
public class BankCardAdapter extends ArrayAdapter<Bank> {

	public BankCardAdapter(Context context, List<Bank> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled row's tag holds the TextView itself, so findViewById runs only when a row
		// is inflated.
		TextView tv_No;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_bank, null);
			tv_No = (TextView) convertView.findViewById(R.id.tv_No);
			convertView.setTag(tv_No);
		} else {
			tv_No = (TextView) convertView.getTag();
		}
		Bank bank=getItem(position);
		// For example, card "6222001234567890" shows "name(尾号7890)". A card number that is empty
		// or four characters or fewer shows the bank name alone.
		if(!TextUtils.isEmpty(bank.bank_card)&&bank.bank_card.length()>4){
			tv_No.setText(bank.bank_name+"(尾号"+bank.bank_card.substring(bank.bank_card.length()-4, bank.bank_card.length())+")");
		}else{
			tv_No.setText(bank.bank_name);
		}
		return convertView;
	}

}
