/* com_doctor5: no schema change in version 5 */
