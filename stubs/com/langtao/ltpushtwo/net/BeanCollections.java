/* Stand-in for the LangTao push SDK (com.langtao.ltpushtwo), which no registry serves: the beans sent to the push service. */
package com.langtao.ltpushtwo.net;

public class BeanCollections {

	/** A device whose alarms are pushed to this phone while switch_state is "1". */
	public static class DeviceBean {
		public String gid;
		public String company_id;
		public String gid_name;
		public String alarm_type;
		public String switch_state;
	}
}
