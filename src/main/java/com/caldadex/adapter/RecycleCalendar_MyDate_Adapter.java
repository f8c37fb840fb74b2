/*
 * Shows a scrolling list of months, each row a title and a grid of day cells, and turns taps on
 * those cells into a single date or a date range that is sent out as a broadcast. The click
 * listener set in onBindViewHolder keeps the pick across taps in adapter fields: the first tap
 * stores the start, and a later tap sets the end, rejects a range that crosses a cell of order
 * type 1 or 2, and counts the days. When SelectDate_Calender.typeDays is positive, the count must
 * equal it. Accepted picks are marked on the shared day objects and then broadcast with the action
 * passed to the constructor.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.SelectDate_Calender;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyCalendarInfo;
import com.caldadex.tools.infos.MyCalendarList_Info;
import com.caldadex.views.MyGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecycleCalendar_MyDate_Adapter extends RecyclerView.Adapter<RecycleCalendar_MyDate_Adapter.ViewHolder> {

	/**
	 * Used to build each month's grid adapter, to show toasts and to send the result broadcast;
	 * view inflation uses the parent's context instead.
	 */
	private Context mContext;
	/**
	 * One entry per month row, held as passed in. The click handler changes flags on its day
	 * cells, and several multi-month checks read the rows at positions 0, 1 and 2 directly,
	 * whatever row the start is in.
	 */
	private List<MyCalendarList_Info> datas;
	/**
	 * Day of month of the range start; 0 means no start has been picked yet, which sends the next
	 * tap into the first-tap branch. It is set back to 0 only when the day count does not match
	 * typeDays, so after an accepted range the next tap is measured against the kept start.
	 */
	private int startDate = 0; 
	/**
	 * Day of month of the range end; the single-day branch and the backward-pick branch copy the
	 * start into it.
	 */
	private int endDate = 0;
	/**
	 * Day of month of the cell tapped last, taken from the cell rather than from its grid index.
	 */
	private int clickDate = 0;
	/**
	 * Built as year, month and day joined by dots with no zero padding. The "yyyy.MM.dd" parser
	 * still reads one-digit months and days, because the dots separate the fields.
	 */
	private String _sDate = "";
	private String _eDate = "";
	private int startYear = 0;
	private int endYear = 0;
	private int startMonth = 0;
	private int endMonth = 0;
	/**
	 * Inclusive count of days in the pick, sent as the "days" extra and compared against typeDays.
	 */
	private int selectDays = 0;
	/**
	 * Start and end in seconds since the epoch: the parsed date at midnight in the default time
	 * zone, divided by 1000.
	 */
	private long start = 0L;
	private long end = 0L;
	/**
	 * Intent action for the result broadcast, so each screen that builds this adapter can listen
	 * for its own action.
	 */
	private String action = "";
	/**
	 * Row position of the month holding the start cell. It bounds the range scans and is used to
	 * clear the start marks when the day count is refused.
	 */
	private int pSartIndex = 0;
	/**
	 * Index of the start cell inside its month's day list, used as the scan bound in the start
	 * row.
	 */
	private int cStartIndex = 0;

	
	public RecycleCalendar_MyDate_Adapter(Context context, List<MyCalendarList_Info> datas, String action) {
		mContext = context;
		this.datas = datas;
		this.action = action;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calendarlist, viewGroup, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Title is the month's year and month, each followed by its Chinese unit character.
		holder.tvDate.setText(datas.get(position).getYear() + "年" + datas.get(position).getMonth() + "月");
		final List<MyCalendarInfo> info = datas.get(position).getMyCalendarInfo();
		// A new grid adapter is built on every bind over this month's day list, so flags set by
		// the click handler show after notifyDataSetChanged rebinds the rows.
		holder.gridCalendar.setAdapter(new MyCalendarAdapter(info, mContext));
		// The listener captures this bind's position and day list; both stay fixed until the row
		// is bound again.
		holder.gridCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
				MyCalendarInfo _info = datas.get(position).getMyCalendarInfo().get(i);
				// Past days and days with any non-zero order type ignore taps entirely, so neither
				// end of a range can be such a cell.
				if(_info.isPass() || _info.getOrderType() != 0) return;
				Log.w("hurry","position="+i + " 日期："+_info.getDay() + " 是否预订："+_info.getOrderType());
				// clickDate is updated before any check, so a tap that is later refused still
				// leaves it changed.
				clickDate = _info.getDay();
				// Clears the oldClick flag on every cell of every month before the tap is handled;
				// the list is written back with the same objects.
				for (int e = 0; e < datas.size(); e++) {
					MyCalendarList_Info myInfo = datas.get(e);
					List<MyCalendarInfo> _infos = myInfo.getMyCalendarInfo();
					for (int a = 0; a < _infos.size(); a++) {
						_infos.get(a).setOldClick(false);
					}
					myInfo.setMyCalendarInfo(_infos);
					datas.set(e, myInfo);
				}
				
				// Single-day mode: start and end are the same day and the result is broadcast at
				// once.
				if(SelectDate_Calender.typeDays == 1){
					// Start and end share the tapped year, month and day, so the count is 1 and no
					// range scan is needed.
					selectDays = 1;
					startDate = clickDate;
					startYear = _info.getYear();
					startMonth = _info.getMonth();
					
	                endDate = startDate;
	                endYear = startYear;
	                endMonth = startMonth;
	                // Marks the tapped cell, then rebinds every row so the grids redraw.
	                info.get(i).setClick(true);
	                notifyDataSetChanged();
	                
					_sDate = "" + startYear + "." + startMonth  + "." + startDate;
	                _eDate = "" + endYear + "." + endMonth + "." + endDate;
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	                try {
	                    Date dStart = sdf.parse(_sDate);
	                    start = dStart.getTime() / 1000;
	                    Date dEnd = sdf.parse(_eDate);
	                    end = dEnd.getTime() / 1000;
	                } catch (ParseException e) {
	                    e.printStackTrace();
	                }
	                Log.w("hurry", "开始时间：" + _sDate + "结束时间：" + _eDate + "  选择天数=" + selectDays);
	                // Extras carry both dates as text, as epoch seconds, and the day count; every
	                // range path below sends the same set.
	                Intent intent = new Intent(action);
	                intent.putExtra("start_date", _sDate);
	                intent.putExtra("end_date", _eDate);
	                intent.putExtra("int_start_date", start);
	                intent.putExtra("int_end_date", end);
	                intent.putExtra("days", selectDays);
	                mContext.sendBroadcast(intent);
				}else{
					
	                // First tap in range mode stores only the start and its row and cell index and
	                // marks that cell; nothing is broadcast until a second tap.
	                if (startDate == 0 ){        //如果是第一次点击进行赋值
	                	pSartIndex = position;
	                	cStartIndex = i;
	                    startDate = clickDate;
	                    startYear = _info.getYear();
	                    startMonth = _info.getMonth();
	                    info.get(i).setClick(true);
	                    info.get(i).setStart(true);
	                    notifyDataSetChanged();
	                }else if(startDate > 0){                         //如果不是第一次点击则进行分支判断
	                	// End fields are set before the scans, so a refused tap in this branch
	                	// leaves them pointing at the tapped day. A start month other than 11 or
	                	// 12 sets the end but leaves selectDays at its previous value.
	                	if(_info.getYear() > startYear){
	                        endDate = clickDate;
	                        endYear = _info.getYear();
	                        endMonth = _info.getMonth();
	                        // A November start with an end in the next year covers three rows: row
	                        // 0 from the start cell onward, all of row 1, and row 2 up to the
	                        // tapped cell. Any cell of order type 1 or 2 stops the pick with a
	                        // toast.
	                        if (startMonth == 11){
	                        	List<MyCalendarInfo> _info1 = datas.get(0).getMyCalendarInfo();
	                        	int _days1 = _info1.size();
	                        	for (int c = cStartIndex; c < _days1; c++) {
			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
	                        	int _days2 = _info2.size();
	                        	for (int c = 0; c < _days2; c++) {
			                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
	                        	for (int c = 0; c <= i; c++) {
			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	int a1 = MyTools.getMonthDays(11, startYear);
	                        	int a2 = startDate;
	                        	int a3 = a1 - a2 + 1;
	                        	int x1 = MyTools.getMonthDays(12, startYear);
	                        	// Days left in November including the start, plus all of December,
	                        	// plus the tapped day. If getMonthDays gives 30 and 31, start day
	                        	// 25 and tapped day 3 give 6 + 31 + 3 = 40.
	                        	selectDays = a3 + x1 + clickDate;
	                        }else if(startMonth == 12 && endMonth == 1){
	                        	List<MyCalendarInfo> _info1 = datas.get(pSartIndex).getMyCalendarInfo();
	                        	int _days1 = _info1.size();
	                        	for (int c = cStartIndex; c < _days1; c++) {
			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info3 = datas.get(position).getMyCalendarInfo();
	                        	for (int c = 0; c <= i; c++) {
			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
			                		
	                        	int a1 = MyTools.getMonthDays(12, startYear);
	                        	int a2 = startDate;
	                        	int a3 = a1 - a2 + 1;
	                        	// If getMonthDays(12, ...) gives 31, start 30 and tapped day 2
	                        	// give 2 + 2 = 4, counting both ends.
	                        	selectDays = clickDate + a3;
	                        }else if(startMonth == 12 && endMonth == 2){
	                        	List<MyCalendarInfo> _info1 = datas.get(0).getMyCalendarInfo();
	                        	int _days1 = _info1.size();
	                        	for (int c = cStartIndex; c < _days1; c++) {
			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
	                        	int _days2 = _info2.size();
	                        	for (int c = 0; c < _days2; c++) {
			                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
	                        	for (int c = 0; c <= i; c++) {
			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
			                		
	                        	int a1 = MyTools.getMonthDays(12, startYear);
	                        	int a2 = startDate;
	                        	int a3 = a1 - a2 + 1;
	                        	int x1 = MyTools.getMonthDays(1, endYear);
	                        	selectDays = a3 + x1 + clickDate;
	                        }
						}else if(_info.getYear() == startYear && _info.getMonth() > startMonth){
							endDate = clickDate;
	                        endYear = _info.getYear();
	                        endMonth = _info.getMonth();
	                        // A two-month gap scans rows 0, 1 and 2, then counts the start month's
	                        // tail, the whole middle month and the end day.
	                        if (endMonth - startMonth == 2){
	                        	List<MyCalendarInfo> _info1 = datas.get(0).getMyCalendarInfo();
	                        	int _days1 = _info1.size();
	                        	for (int c = cStartIndex; c < _days1; c++) {
			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
	                        	int _days2 = _info2.size();
	                        	for (int c = 0; c < _days2; c++) {
			                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
	                        	for (int c = 0; c <= i; c++) {
			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
			                		
	                        	int a1 = MyTools.getMonthDays(startMonth, startYear);
	                        	int a2 = startDate;
	                        	int a3 = a1 - a2 + 1;
	                        	int x1 = MyTools.getMonthDays(startMonth+1, startYear);
	                        	// If the start month has 30 days and the middle month 31, start
	                        	// day 29 and end day 4 give 2 + 31 + 4 = 37.
	                        	selectDays = a3 + x1 + endDate;
	                        }else if(endMonth - startMonth == 1){
	                        	List<MyCalendarInfo> _info1 = datas.get(pSartIndex).getMyCalendarInfo();
	                        	int _days1 = _info1.size();
	                        	for (int c = cStartIndex; c < _days1; c++) {
			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
			                			return;
			                		}
								}
	                        	
	                        	List<MyCalendarInfo> _info3 = datas.get(position).getMyCalendarInfo();
	                        	Log.w("hurry", "position=" +position + "  i="+i);
	                        	for (int c = 0; c <= i; c++) {
	                        		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
	                        			Log.w("hurry", "天  =" + _info3.get(c).getDay() + "   getOrderType="+_info3.get(c).getOrderType());
	                        			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
	                        			return;
	                        		}
	                        		
								}
			                		
	                        	int a1 = MyTools.getMonthDays(startMonth, startYear);
	                        	int a2 = startDate;
	                        	int a3 = a1 - a2 + 1;
	                        	// Start day 28 in a 30-day month with end day 2 gives 3 + 2 = 5.
	                        	selectDays = endDate + a3;
	                        }
                        }else if (_info.getYear() == startYear && _info.getMonth() == startMonth && clickDate > startDate){
                        	List<MyCalendarInfo> _info1 = datas.get(position).getMyCalendarInfo();
                        	for (int c = cStartIndex; c <= i; c++) {
		                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
		                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
		                			return;
		                		}
							}
			                		
                            endDate = clickDate;
                            endYear = _info.getYear();
                            endMonth = _info.getMonth();
                            // Inclusive count: days 5 to 9 give 9 − 5 + 1 = 5.
                            selectDays = (endDate - startDate) + 1;
                        }else{
                            endDate = startDate;
                            endYear = startYear;
                            endMonth = startMonth;

                            startDate = clickDate;
                            startYear = _info.getYear();
                            startMonth = _info.getMonth();
                            // The same month cases as above, but each scan starts at the tapped
                            // cell index and stops at cStartIndex, the old start. Every refusal
                            // copies the end fields back into the start, so the old start stays
                            // selected.
                            if (endYear > startYear){    //第二年
                                if(startMonth == 11){
                                	List<MyCalendarInfo> _info1 = datas.get(0).getMyCalendarInfo();
                                	int _days1 = _info1.size();
                                	for (int c = i; c < _days1; c++) {
    			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
    	                                    startYear = endYear;
    	                                    startMonth = endMonth;
    			                			return;
    			                		}
    								}
                                	
                                	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
                                	int _days2 = _info2.size();
                                	for (int c = 0; c < _days2; c++) {
    			                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
    	                                    startYear = endYear;
    	                                    startMonth = endMonth;
    			                			return;
    			                		}
    								}
                                	
                                	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
                                	for (int c = 0; c <= cStartIndex; c++) {
    			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
    	                                    startYear = endYear;
    	                                    startMonth = endMonth;
    			                			return;
    			                		}
    								}
    			                		
                                	int a1 = MyTools.getMonthDays(11, startYear);
                                	int a2 = startDate;
                                	int a3 = a1 - a2 + 1;
                                	int x1 = MyTools.getMonthDays(12, startYear);
                                    // endDate here is the old start day, so the count runs from
                                    // the tapped November day through December to it.
                                    selectDays = a3 + x1 + endDate;
                                } else if(startMonth == 12 && endMonth == 1){
		                        	List<MyCalendarInfo> _info1 = datas.get(position).getMyCalendarInfo();
		                        	int _days1 = _info1.size();
		                        	for (int c = i; c < _days1; c++) {
				                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
		                        	
		                        	List<MyCalendarInfo> _info3 = datas.get(pSartIndex).getMyCalendarInfo();
		                        	for (int c = 0; c <= cStartIndex; c++) {
		                        		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
		                        			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
		                        			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
		                        			return;
		                        		}
		                        		
									}
				                		
		                        	int a1 = MyTools.getMonthDays(12, startYear);
		                        	int a2 = startDate;
		                        	int a3 = a1 - a2 + 1;
		                        	// Tail of December from the new start, plus the old start day
		                        	// as the end.
		                        	selectDays = endDate + a3;
		                        } else if(startMonth == 12 && endMonth == 2){
		                        	List<MyCalendarInfo> _info1 = datas.get(position).getMyCalendarInfo();
		                        	int _days1 = _info1.size();
		                        	for (int c = i; c < _days1; c++) {
				                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
		                        	
		                        	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
		                        	int _days2 = _info2.size();
		                        	for (int c = 0; c < _days2; c++) {
				                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
		                        	
		                        	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
		                        	for (int c = 0; c <= cStartIndex; c++) {
				                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
				                		
		                        	int a1 = MyTools.getMonthDays(12, startYear);
		                        	int a2 = startDate;
		                        	int a3 = a1 - a2 + 1;
		                        	int x1 = MyTools.getMonthDays(1, endYear);
		                        	selectDays = a3 + x1 + endDate;
		                        }
                            } else if (endYear == startYear && endMonth > startMonth){
                            	if (endMonth - startMonth == 2){
                                	List<MyCalendarInfo> _info1 = datas.get(0).getMyCalendarInfo();
                                	int _days1 = _info1.size();
                                	for (int c = i; c < _days1; c++) {
    			                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
	                                        startYear = endYear;
	                                        startMonth = endMonth;
    			                			return;
    			                		}
    								}
                                	
                                	List<MyCalendarInfo> _info2 = datas.get(1).getMyCalendarInfo();
                                	int _days2 = _info2.size();
                                	for (int c = 0; c < _days2; c++) {
    			                		if(_info2.get(c).getOrderType() == 1 || _info2.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
	                                        startYear = endYear;
	                                        startMonth = endMonth;
    			                			return;
    			                		}
    								}
                                	
                                	List<MyCalendarInfo> _info3 = datas.get(2).getMyCalendarInfo();
                                	for (int c = 0; c <= cStartIndex; c++) {
    			                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
    			                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    			                			startDate = endDate;
	                                        startYear = endYear;
	                                        startMonth = endMonth;
    			                			return;
    			                		}
    								}
    			                		
                                	int a1 = MyTools.getMonthDays(startMonth, startYear);
                                	int a2 = startDate;
                                	int a3 = a1 - a2 + 1;
                                	int x1 = MyTools.getMonthDays(startMonth+1, startYear);
                                    // Start month tail, plus the whole middle month, plus the old
                                    // start day.
                                    selectDays = a3 + x1 + endDate;
                                }else if(endMonth - startMonth == 1){
		                        	List<MyCalendarInfo> _info1 = datas.get(position).getMyCalendarInfo();
		                        	int _days1 = _info1.size();
		                        	for (int c = i; c < _days1; c++) {
				                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
		                        	
		                        	List<MyCalendarInfo> _info3 = datas.get(pSartIndex).getMyCalendarInfo();
		                        	for (int c = 0; c <= cStartIndex; c++) {
				                		if(_info3.get(c).getOrderType() == 1 || _info3.get(c).getOrderType() == 2){
				                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
				                			startDate = endDate;
		                                    startYear = endYear;
		                                    startMonth = endMonth;
				                			return;
				                		}
									}
				                		
		                        	int a1 = MyTools.getMonthDays(startMonth, startYear);
		                        	int a2 = startDate;
		                        	int a3 = a1 - a2 + 1;
		                        	// Start month tail plus the old start day; with a 31-day start
		                        	// month, a tap on day 30 and an old start on day 1 give 2 + 1
		                        	// = 3.
		                        	selectDays = endDate + a3;
		                        }
                            } else if (endYear == startYear && endMonth == startMonth){
                            	List<MyCalendarInfo> _info1 = datas.get(position).getMyCalendarInfo();
                            	for (int c = i; c <= cStartIndex; c++) {
    		                		if(_info1.get(c).getOrderType() == 1 || _info1.get(c).getOrderType() == 2){
    		                			MyTools.doToastShort(mContext, "所选日期包含当地人不接单或已预订，请另选日期！");
    		                			startDate = endDate;
	                                    startYear = endYear;
	                                    startMonth = endMonth;
    		                			return;
    		                		}
    							}
	                            selectDays = (endDate - startDate) + 1;
		                    	}
	                        
						}
                    	
                    	// typeDays of 1 was handled above, so this path demands an exact count for
                    	// longer fixed-length services. Zero or less accepts any length.
                    	if(SelectDate_Calender.typeDays > 0){
                    		if(selectDays != SelectDate_Calender.typeDays){
                    			MyTools.doToastLong(mContext, "您所选择服务内容天数须为"+ SelectDate_Calender.typeDays + "天");
                    			// Refusing the count drops the start, so the next tap begins a new
                    			// range, and only the start cell's click and start flags are
                    			// cleared.
                    			startDate = 0;
                    			datas.get(pSartIndex).getMyCalendarInfo().get(cStartIndex).setClick(false);
                    			datas.get(pSartIndex).getMyCalendarInfo().get(cStartIndex).setStart(false);
        	                    notifyDataSetChanged();
        	                    return;
                    		}else{
                    			// Marks the tapped cell as clicked and as an end, then builds and
                    			// sends the same broadcast as the single-day path.
                    			info.get(i).setClick(true);
                    			info.get(i).setEnd(true);
        	                    notifyDataSetChanged();
        	                    _sDate = "" + startYear + "." + startMonth  + "." + startDate;
                    			_eDate = "" + endYear + "." + endMonth + "." + endDate;
        	                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        	                    try {
        	                        Date dStart = sdf.parse(_sDate);
        	                        start = dStart.getTime() / 1000;
        	                        Date dEnd = sdf.parse(_eDate);
        	                        end = dEnd.getTime() / 1000;
        	                    } catch (ParseException e) {
        	                    	e.printStackTrace();
        	                    }
        	                    Log.w("hurry", "开始时间：" + _sDate + "结束时间：" + _eDate + "  选择天数=" + selectDays);
        	                    Intent intent = new Intent(action);
        	                    intent.putExtra("start_date", _sDate);
        	                    intent.putExtra("end_date", _eDate);
        	                    intent.putExtra("int_start_date", start);
        	                    intent.putExtra("int_end_date", end);
        	                    intent.putExtra("days", selectDays);
        	                    mContext.sendBroadcast(intent);
                    		}
                    	}else{
                    		// With no required length, any range that passed the scans is marked
                    		// and broadcast.
                    		info.get(i).setClick(true);
                			info.get(i).setEnd(true);
    	                    notifyDataSetChanged();
    	                    _sDate = "" + startYear + "." + startMonth  + "." + startDate;
                			_eDate = "" + endYear + "." + endMonth + "." + endDate;
    	                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    	                    try {
    	                        Date dStart = sdf.parse(_sDate);
    	                        start = dStart.getTime() / 1000;
    	                        Date dEnd = sdf.parse(_eDate);
    	                        end = dEnd.getTime() / 1000;
    	                    } catch (ParseException e) {
    	                    	e.printStackTrace();
    	                    }
    	                    Log.w("hurry", "开始时间：" + _sDate + "结束时间：" + _eDate + "  选择天数=" + selectDays);
    	                    Intent intent = new Intent(action);
    	                    intent.putExtra("start_date", _sDate);
    	                    intent.putExtra("end_date", _eDate);
    	                    intent.putExtra("int_start_date", start);
    	                    intent.putExtra("int_end_date", end);
    	                    intent.putExtra("days", selectDays);
    	                    mContext.sendBroadcast(intent);
                    	}
                    	// A range picked backwards starts at the cell just clicked, so later clicks scan
                    	// and reset from there.
                    	if (startYear == _info.getYear() && startMonth == _info.getMonth() && startDate == clickDate) {
                    		// Keeps the row and cell index in step with the stored start, so the
                    		// scan bounds and the flag clearing above point at the right cell.
                    		pSartIndex = position;
                    		cStartIndex = i;
                    	}
                    	
                    }
                }
              }
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Looks up the month title and the day grid once per inflated row, so binding only fills them
	 * in.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvDate;
		MyGridView gridCalendar;

		public ViewHolder(View view) {
			super(view);
			tvDate = (TextView) view.findViewById(R.id.tvItem_calendarList_date);
			gridCalendar = (MyGridView) view.findViewById(R.id.gridItem_calendarList);
		}
	}

}
